/*
 * Shows a full-screen dialog that browses the file system, starting at the external storage root.
 * Each entry is an Item whose name is the list label and whose drawable is the list icon. Tapping
 * a directory moves into it and pushes its name onto str. The synthetic "Up" entry pops the last
 * name and trims the path back. Tapping a file calls the FileSelectedListener, dismisses the
 * dialog and toasts the file name. The constructor builds the dialog and lists the root, so
 * setFileListener should be called before showDialog.
 */
package dk.velberel.bnet.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import dk.velberel.bnet.R;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FileChooser {
    private final Context context;
    private Context mContext;
    private ListView list;
    private Dialog dialog;
    private File currentPath;
    /**
     * Stack of directory names entered below the root, one per level. The Up branch pops it, and
     * an empty stack means the root again.
     */
    public ArrayList<String> str = new ArrayList<String>();
    /**
     * True while at the root. loadFileList adds the Up entry only when this is false.
     */
    private Boolean firstLvl = true;
    private List<String> extension = null;
    private String TAG = "FileSelector";
    /**
     * getChosenFile compares entries against this value, but the entry loadFileList inserts is
     * labelled "Up". Tapping that entry therefore resolves to a child named "Up" under
     * currentPath.
     */
    private static final String PARENT_DIR = "Back";
    private Item[] fileList;
    private FileSelectedListener fileListener;

    public FileChooser(Context context) {
        this.context = context;
        mContext = context;
        createDialog();
    }

    // filter on file extensions
    private boolean checkFileExtensions(File file) {
        for (String fileExtension : extension) {
            if (file.getName().toLowerCase().endsWith(fileExtension.toLowerCase()))
                return true;
        }
        return false;
    }

    private void createDialog() {
        dialog = new Dialog(context);
        list = new ListView(context);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                Item fileChosen = (Item) list.getItemAtPosition(which);
                File chosenFile = getChosenFile(fileChosen);
                // A real directory wins over the Up check, so an actual folder named "Up" is
                // entered rather than treated as going back.
                if (chosenFile.isDirectory()) {
                    firstLvl = false;
                    str.add(fileChosen.file);
                    loadFileList(chosenFile);
                } else if (fileChosen.file.equalsIgnoreCase("up") && !chosenFile.exists()) {
                    // Trims the path at the last occurrence of the popped name. Example:
                    // currentPath /storage/emulated/0/Download with str [Download] resolves Up to
                    // /storage/emulated/0/Download/Up. lastIndexOf("Download") cuts it to
                    // /storage/emulated/0/, and since str is then empty, firstLvl becomes true.
                    String parentPathName = str.remove(str.size() - 1);
                    chosenFile = new File(chosenFile.toString().substring(0, chosenFile.toString().lastIndexOf(parentPathName)));
                    fileList = null;
                    if (str.isEmpty())
                        firstLvl = true;
                    loadFileList(chosenFile);
                } else {
                    if (fileListener != null) {
                        fileListener.fileSelected(chosenFile);
                    }
                    Intent intent = new Intent();
                    intent.putExtra("file", fileChosen);
  dialog.dismiss();
                    Toast.makeText(mContext, chosenFile.getName(), Toast.LENGTH_SHORT).show();

                }
            }
        });
        dialog.setContentView(list);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        loadFileList(Environment.getExternalStorageDirectory());
    }

    /**
     * "Back" resolves to the parent of currentPath. Any other name resolves to that child of
     * currentPath, whether or not it exists.
     */
    private File getChosenFile(Item fileChosen) {
        if (fileChosen.file.equals(PARENT_DIR)) {
            return currentPath.getParentFile();
        } else {
            return new File(currentPath, fileChosen.file);
        }
    }

    //load files
    private void loadFileList(File path) {
        // currentPath is updated before any checks, so getChosenFile resolves later taps against
        // this path even if listing it fails.
        currentPath = path;
        try {
            // Creates the directory if it is missing. A SecurityException is ignored, and the
            // exists check below then decides whether anything is listed.
            path.mkdirs();
        } catch (SecurityException e) {
        }
        if (path.exists()) {
            FilenameFilter filter = new FilenameFilter() {
                public boolean accept(File dir, String filename) {
                    File sel = new File(dir, filename);
                    // Keeps only non-hidden regular files and directories.
                    return (sel.isFile() || sel.isDirectory())
                            && !sel.isHidden();
                }
            };

            String[] fileList1 = path.list(filter);
            // File.list returns null on an I/O error or when path is not a directory. That case
            // shows an empty list.
            if (fileList1 == null)
                fileList1 = new String[0];
            this.fileList = new Item[fileList1.length];
            for (int i = 0; i < fileList1.length; i++) {
                this.fileList[i] = new Item(fileList1[i], R.drawable.ic_insert_drive_file_black_24dp);
                File makeFile = new File(path, fileList1[i]);
                if (makeFile.isDirectory()) {
                    this.fileList[i].icon = R.drawable.ic_folder_black_48dp;
                    String makeFileName = this.fileList[i].file;
                } else {
                    String fileName = this.fileList[i].file;
                }
            }
            if (!firstLvl) {
                // Below the root, the list grows by one and all entries shift down by one, so Up
                // is always at position 0.
                Item temp[] = new Item[this.fileList.length + 1];
                for (int i = 0; i < this.fileList.length; i++) {
                    temp[i + 1] = this.fileList[i];
                }
                temp[0] = new Item("Up", R.drawable.back_black);
                this.fileList = temp;
            }
        }
        // ArrayAdapter shows each Item's toString, which is its name. getView adds the icon by
        // indexing the fileList field with the same position.
        ArrayAdapter<Item> adapter = new ArrayAdapter<Item>(mContext, android.R.layout.select_dialog_item, android.R.id.text1, this.fileList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = (TextView) view.findViewById(android.R.id.text1);
                textView.setCompoundDrawablesWithIntrinsicBounds(fileList[position].icon,
                        0, 0, 0);
                // Converts 5dp to pixels and rounds. At density 2.0 this gives (int)(10 + 0.5) =
                // 10. At density 1.5 it gives (int)(7.5 + 0.5) = 8.
                int dp5 = (int) (5 * mContext.getResources().getDisplayMetrics().density + 0.5f);
                textView.setCompoundDrawablePadding(dp5);
                return view;
            }
        };
        list.setAdapter(adapter);
    }

    public void setExtension(List<String> extension) {
        this.extension = (extension == null) ? null :
                extension;
    }
    /**
     * @return this file chooser
     */

    public FileChooser setFileListener(FileSelectedListener fileListener) {
        // Returns this, so the call can be chained after the constructor.
        this.fileListener = fileListener;
        return this;
    }

    /**
     * Show file dialog
     */
    public void showDialog() {
        dialog.show();
    }

    public interface FileSelectedListener {
        void fileSelected(File file);
    }


    /**
     * Serializable so an Item can be put into an Intent extra. toString returns the name, and the
     * list adapter uses that as the label.
     */
    public class Item implements Serializable {
        public String file;
        public int icon;

        public Item(String file, Integer icon) {
            this.file = file;
            this.icon = icon;
        }

        public Item(String file) {
            this.file = file;
        }

        public String getFile() {
            return file;
        }

        public int getIcon() {
            return icon;
        }

        public void setFile(String file) {
            this.file = file;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }

        @Override
        public String toString() {
            return file;
        }
    }
}
