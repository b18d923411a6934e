/*
 * Lets the user position an image file inside a square frame, crop it, and upload it as the
 * profile picture for the profile's own id or a child's id. loadPicture decodes the file at the
 * "url" extra off the main thread, applies EXIF rotation, and places it in a zoomable view using a
 * saved matrix or a centre-crop one. The first tap on done renders the framed area into FILENAME
 * and shows it; the second tap uploads that file with putPicture. getNewImageUrl then stores the
 * new URL on the matching Profile or Child and closes the screen. The view matrix is saved to
 * tempMatrix.oo in onPause and deleted in onDestroy.
 */
package dk.velberel.bnet.activities;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.volley.NetworkResponse;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.imagemanipulation.BitmapHelper;
import dk.velberel.bnet.imagemanipulation.SquareLinearLayout;
import dk.velberel.bnet.imagemanipulation.TouchImageViewV2;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.ViewUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class PreviewActivity extends BaseActivity
{

    /**
     * Private app file holding the cropped 640x640 JPEG. storePreview writes it; nextClick and
     * sendImage read it.
     */
    public static final String FILENAME = "preview.jpg";
    private SquareLinearLayout frame;
    private ImageView prev;
    private ImageView done;
    private ProgressBar progress;

    /**
     * false while the user is still positioning the image. true once the crop is shown, so the
     * next done tap uploads.
     */
    private boolean hasCropped = false;

    private String url;
    /**
     * Target id from the "id" extra, defaulting to 0. It is sent with the upload and compared with
     * the profile's own id to decide whose URL to update.
     */
    private int mId;

    private TouchImageViewV2 preview;
    private Object newImageUrl;

    /**
     * The decoded source bitmap, replaced by a rotated copy when needed. It is written on the
     * background thread and read on the main thread once onPostExecute runs.
     */
    private Bitmap bmp;


    private void loadPicture()
    {
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            public Void doInBackground(Void... params)
            {
                try
                {
                    FileInputStream in = new FileInputStream(url);
                    ExifInterface exif = new ExifInterface(url);
                    // Defaults to 0 when the tag is missing. 0 matches no case, so the image stays
                    // as decoded. Only the 90, 180 and 270 rotations are handled.
                    int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                    bmp = BitmapFactory.decodeStream(in);
                    switch (rotation)
                    {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            // rotateImage stores the rotated copy in the field this.bmp, not in
                            // its parameter.
                            rotateImage(bmp, 90);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotateImage(bmp, 180);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotateImage(bmp, 270);
                            break;
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

                return null;
            }


            @Override
            public void onPostExecute(Void param)
            {
                preview = (TouchImageViewV2) findViewById(R.id.preview_image_view);
                preview.setImageBitmap(bmp);
                progress.setVisibility(View.GONE);
                frame.setVisibility(View.VISIBLE);
                // The matrix is set up only when decoding produced a bitmap. Otherwise the frame
                // is shown without it.
                if(bmp != null)
                {
                    setupImageMatrix();
                }
            }
        }.execute();
    }


    /**
     * A two-step action. When not yet cropped, it renders the crop into FILENAME and shows it in
     * place of the zoomable view. When already cropped, it uploads.
     */
    private void nextClick()
    {
        if (hasCropped)
        {
            sendImage();
        }
        else
        {
            // Taps are ignored until loadPicture has finished and produced a bitmap.
            if (preview == null || bmp == null)
            {
                return;
            }
            try
            {
                storePreview();
                FileInputStream in = openFileInput(FILENAME);
                prev.setVisibility(View.VISIBLE);
                prev.setImageBitmap(BitmapFactory.decodeStream(in));
                frame.setVisibility(View.INVISIBLE);
                preview.setVisibility(View.GONE);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            // Set even when storing or reading the preview threw, so the next tap still goes to
            // sendImage.
            hasCropped = true;
        }
    }


    private void rotateImage(Bitmap bmp, int rot)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(rot);
        // Creates the rotated copy with filtering. For 90 and 270 degrees the width and height
        // swap.
        this.bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
    }


    /**
     * Decodes FILENAME again and re-encodes it as a quality-100 JPEG before uploading. If the file
     * is not found, the byte array stays empty and is sent as it is.
     */
    private void sendImage()
    {
        // Hides done while uploading so a second tap can't start another upload. The error path
        // shows it again.
        done.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        Toast.makeText(PreviewActivity.this, R.string.preview_activity_updating_profile_picture, Toast.LENGTH_LONG).show();

        VolleyFeedHandles feedHandles = new VolleyFeedHandles(PreviewActivity.this);

        byte[] array = new byte[0];

        try
        {
            FileInputStream in = openFileInput(FILENAME);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            array = stream.toByteArray();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }

        feedHandles.putPicture(mId,
                array, new NetworkListener<NetworkResponse>()
                {
                    @Override
                    public void onError(String description, int error, byte[] data)
                    {
                        progress.setVisibility(View.GONE);
                        done.setVisibility(View.VISIBLE);
                        Toast.makeText(PreviewActivity.this, R.string.general_error, Toast.LENGTH_LONG).show();
                    }


                    @Override
                    public void acceptResponse(NetworkResponse object)
                    {
                        // On success, fetches the new image URL; that step closes the screen.
                        getNewImageUrl();
                    }

                });
    }


    /**
     * Restores the matrix saved by onPause, if there is one. Otherwise it builds a centre-crop:
     * the larger of the two axis scales, then centring. Example: a 1000x1000 view and a 2000x1000
     * bitmap give yScale 1.0 and xScale 0.5, so scale is 1.0. The translation is -(2000-1000)/2 =
     * -500 on x and 0 on y, so the image fills the view and is cut equally on both sides.
     */
    private void setupImageMatrix()
    {
        Matrix matrix = null;
        try
        {
            FileInputStream inStream = openFileInput("tempMatrix.oo");
            ObjectInputStream objStream = new ObjectInputStream(inStream);

            float[] matrixVals = (float[]) objStream.readObject();
            matrix = new Matrix();
            matrix.setValues(matrixVals);
            objStream.close();
            inStream.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (matrix == null)
        {
            matrix = new Matrix();

            float width = preview.getWidth();
            float height = preview.getHeight();

            float bmpWidth = bmp.getWidth();
            float bmpHeight = bmp.getHeight();

            float yScale = height / bmpHeight;
            float xScale = width / bmpWidth;

            float scale = yScale > xScale ? yScale : xScale;

            matrix.postScale(scale, scale);

            float translateX = -(bmpWidth * scale - width) / 2;
            float translateY = -(bmpHeight * scale - height) / 2;

            matrix.postTranslate(translateX, translateY);
        }

        preview.setImageMatrix(matrix);
        preview.initMatrix(matrix);
    }


    /**
     * Draws bmp through the view's current display matrix onto a frame-sized bitmap, shifted so
     * frame coordinates start at the frame's corner. It then scales and crops to 640x640 and
     * writes a quality-100 JPEG to FILENAME.
     */
    private void storePreview() throws IOException
    {
        Bitmap newImage = Bitmap.createBitmap(frame.getWidth(),
                frame.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(newImage);
        Paint paint = new Paint();
        Matrix matrix = new Matrix();
        matrix.set(preview.getDisplayMatrix());

        // Window-to-frame offset, computed with integer halves: half the decor height minus half
        // the frame height minus 30dp. Example: decor 2000, frame 1000 and 30dp = 90px give 1000 -
        // 500 - 90 = 410, so the image is moved left 90 and up 410.
        float movedUpTranslation = getWindow().getDecorView().getHeight()/2 - frame.getHeight()/2
                - ViewUtils.dpToPx(30, this);
        matrix.postTranslate(-ViewUtils.dpToPx(30, this), -movedUpTranslation);

        canvas.drawBitmap(bmp, matrix, paint);
        Bitmap img = BitmapHelper.getScaledAndCroppedBitmap(newImage, 640, 640);

        FileOutputStream out = openFileOutput(FILENAME, Context.MODE_PRIVATE);
        img.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
    }


    /**
     * Fetches the URL of the picture just uploaded for mId. The screen closes on both success and
     * error; only success updates the stored URL.
     */
    public void getNewImageUrl()
    {

        VolleyFeedHandles feedHandles = new VolleyFeedHandles(PreviewActivity.this);
        feedHandles.getProfileUrl(mId,
                new NetworkListener<String>()
                {
                    @Override
                    public void onError(String description, int error, byte[] data)
                    {
                        finish();
                    }


                    @Override
                    public void acceptResponse(String object)
                    {
                        // Matches the profile's own id first. Otherwise it looks up a child, and
                        // an id that matches no child updates nothing.
                        if (mId == Profile.getInstance().id)
                        {
                            Profile.getInstance().profileImageUrl = object;
                        }
                        else
                        {
                            Child savedChild = Profile.getInstance().getChildById(mId);
                            if(savedChild != null)
                            {
                                savedChild.profileImageUrl = object;
                            }
                        }
                        finish();
                    }

                });
    }


    /**
     * In the cropped state, back returns to positioning with the previous placement instead of
     * leaving the screen.
     */
    @Override
    public void onBackPressed()
    {
        if (hasCropped)
        {
            prev.setVisibility(View.GONE);
            frame.setVisibility(View.VISIBLE);
            preview.setVisibility(View.VISIBLE);
            hasCropped = false;
        }
        else
        {
            super.onBackPressed();
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        url = getIntent().getExtras().getString("url", null);
        mId = getIntent().getExtras().getInt("id", 0);

        frame = (SquareLinearLayout) findViewById(R.id.preview_frame);
        progress = (ProgressBar) findViewById(R.id.preview_progress);

        prev = (ImageView) findViewById(R.id.preview_temp);
        prev.setVisibility(View.GONE);

        done = (ImageView) findViewById(R.id.activity_preview_done);
        done.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                nextClick();
            }
        });

        hasCropped = false;
        loadPicture();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Removes the saved matrix, so a later launch starts from the default centre-crop.
        deleteFile("tempMatrix.oo");
    }


    /**
     * Saves the 9 values of the display matrix as a float array, which setupImageMatrix reads back
     * on the next load. Any exception is caught and printed, for example if preview has not been
     * assigned yet.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        FileOutputStream outStream;
        try
        {
            outStream = openFileOutput("tempMatrix.oo",
                    Context.MODE_PRIVATE);
            ObjectOutputStream objOut = new ObjectOutputStream(outStream);

            float[] val = new float[9];
            preview.getDisplayMatrix().getValues(val);

            objOut.writeObject(val);
            objOut.flush();
            objOut.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }


}
