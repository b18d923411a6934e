/*
 * A child's report attachment, ordered by its timestamp.
 */
package dk.velberel.bnet.childreport;

import dk.velberel.bnet.feed.model.BaseAttachment;

import java.util.Date;

public class ChildReport extends BaseAttachment implements Comparable<ChildReport>{
    public int ChildId;
    public String ReportType;
    public String ChildCpr;
    public Date TimeStamp;

    /**
     * Sorts ascending by TimeStamp, so earlier reports come first; both timestamps must be
     * non-null.
     */
    @Override
    public int compareTo(ChildReport childReport) {
        return Long.compare(TimeStamp.getTime(), childReport.TimeStamp.getTime());
    }
}
