/*
 * Holds one report row. The constructor finds and styles the title and date text views once, and
 * init fills them for a report. init looks the child up in the Profile by ChildId to load the
 * child's profile picture through Volley's image loader, shows the report type as the title and
 * shows the timestamp as a date.
 */
package dk.velberel.bnet.childreport;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.api.VolleySingleton;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.style.NBStyle;

import java.text.SimpleDateFormat;

public class ChildReportView extends RecyclerView.ViewHolder
{

    private final RoundedNetworkImageView image;
    private final TextView title;
    private final TextView filename;
    private final Context mContext;

    public ChildReportView(View itemView, Context context)
    {
        super(itemView);
        mContext = context;

        title = (TextView) itemView.findViewById(R.id.history_child_report_title);
        filename = (TextView) itemView.findViewById(R.id.history_child_report_filename);
        image = (RoundedNetworkImageView) itemView.findViewById(R.id.history_child_report_picture);

        // Style
        NBStyle.textView(title, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
        NBStyle.textView(filename, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
    }

    public void init(ChildReport result)
    {
        Child child = Profile.getInstance().getChildById(result.ChildId);

        image.setImageUrl(child.profileImageUrl, VolleySingleton.getInstance().getImageLoader());
        title.setText(result.ReportType);
        // Gives a two-digit day, a two-digit month and a four-digit year joined by hyphens, in the
        // default time zone. SimpleDateFormat is not thread-safe, and a new instance made on each
        // bind is never shared.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        filename.setText(dateFormat.format(result.TimeStamp));
    }
}
