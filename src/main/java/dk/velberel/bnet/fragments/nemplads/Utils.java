/*
 * Static helpers for JSON parsing, dp and pixel conversion, view id generation, relative date
 * labels, URI query parameter names, parallel AsyncTask execution and ListView sizing. The only
 * shared state is the atomic counter behind generateViewId. The date helpers use SimpleDateFormat
 * and Calendar with the device's default locale and time zone.
 */
package dk.velberel.bnet.fragments.nemplads;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({  "UseSparseArrays" , "SimpleDateFormat"})
public class Utils 
{
	// Holds the next id to hand out. It starts at 1 and stays between 1 and 0x00FFFFFF.
	private final static AtomicInteger sNextGeneratedId = new AtomicInteger(1);		
	// 86,400,000, which fits in an int.
	public static final int millisecondsInDay = 1000 * 60 * 60 * 24;
		
	public enum DateRange
	{
		Yesterday,
		Today,
		Tomorrow,
		Other
	};
	
	// A null string gives an empty list. A non-numeric element makes getInt throw JSONException.
	public static List<Integer> ParseJsonListOfInt(String data) throws JSONException
	{
		List<Integer> integers = new ArrayList<Integer>();	
		if (data != null)
		{
			JSONArray jsonArray = new JSONArray(data);
			for (int i = 0; i < jsonArray.length(); i++)				
				integers.add(jsonArray.getInt(i));
		}
		return integers;
	}
	
	// A null object gives an empty map. Each key is parsed with Integer.valueOf, so a non-numeric
	// key throws NumberFormatException.
	public static Map<Integer, String> ParseJsonMapIntString(JSONObject data) throws JSONException
	{
		Map<Integer, String> mapping = new HashMap<Integer, String>();
		if (data != null)
		{
		    Iterator<String> it = data.keys();
		    int key;
		    while (it.hasNext())
		    {
		        key = Integer.valueOf(it.next());
		        mapping.put(key, data.getString(String.valueOf(key)));
		    }
		}		
		return mapping;		    
	}
	
	public static int dpToPx(int dp)
    {
		// The result is truncated, not rounded. At density 1.5, 3 dp gives 4.5, which becomes 4.
		return (int)(dp * Resources.getSystem().getDisplayMetrics().density);
    }
	
	// compareAndSet makes the loop retry whenever another thread moved the counter between get and
	// set. Each concurrent call therefore gets a different value. At 0x00FFFFFF the call returns
	// that value and the counter goes back to 1.
	public static int generateViewId() 
	{
		for (;;)
		{
			final int result = sNextGeneratedId.get();
			
			// aapt-generated IDs have the high byte nonzero; clamp to the range under that.
			int newValue = result + 1;
			if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
			
			if (sNextGeneratedId.compareAndSet(result, newValue)) { return result; }
		}
	}
	
	// Compares how far the date is from now with how much of today has passed (past dates) or is
	// left (future dates). At 10:00, a date at 20:00 yesterday is 50,400,000 ms away, more than
	// the 36,000,000 ms elapsed today but within one more day, so it is Yesterday. A date at 09:00
	// tomorrow is 82,800,000 ms away, beyond the 50,400,000 ms left today but within one more day,
	// so it is Tomorrow.
	public static DateRange getDateRagne(Date date)
    {
		DateRange range = DateRange.Other;

        Calendar cal = Calendar.getInstance();
        long nowElapsedMillias = (1 * cal.get(Calendar.MILLISECOND)) 
        		+ (1000 * cal.get(Calendar.SECOND)) 
        		+ (60000 * cal.get(Calendar.MINUTE)) 
        		+ (3600000 * cal.get(Calendar.HOUR_OF_DAY));
        long deltaMilliSec = (new Date()).getTime() -  date.getTime();
        boolean future = false;
        
        if (deltaMilliSec < 0) 
        {
        	// Date lies in the future: measure against the rest of today
            nowElapsedMillias = millisecondsInDay - nowElapsedMillias;
            deltaMilliSec = Math.abs(deltaMilliSec);
            future = true;
        }
        
        // Anything further away than one extra day stays Other.
        if(deltaMilliSec <= (nowElapsedMillias))
            range = DateRange.Today;
        else if(deltaMilliSec <= (nowElapsedMillias + millisecondsInDay))
            range = !future ?  DateRange.Yesterday : DateRange.Tomorrow;

        return range;
    }
	
	public static String getDeviceNameForUser(String user)
	{
		return user + " på " + android.os.Build.MODEL;
	}
	
	public static Set<String> getQueryParameterNames(Uri uri) 
	{
        // Opaque URIs such as "mailto:x" have no parsable query.
        if (uri.isOpaque()) 
            throw new UnsupportedOperationException("This isn't a hierarchical URI.");
        
        String query = uri.getEncodedQuery();
        if (query == null) 
            return Collections.emptySet();        
        
        // LinkedHashSet keeps the first-seen order and drops repeated names. For "a=1&b&a=2" the
        // first pass reads "a" (ends at 3, '=' at 1). The second reads "b", because the next '='
        // at 7 lies past its end at 5. The third reads "a" again, giving {"a", "b"}.
        Set<String> names = new LinkedHashSet<String>();
        int start = 0;
        do 
        {
            int next = query.indexOf('&', start);
            int end = (next == -1) ? query.length() : next;
            
            int separator = query.indexOf('=', start);
            // An '=' found past the current '&' belongs to a later parameter, so this parameter is
            // a bare name.
            if (separator > end || separator == -1) 
            {
                separator = end;
            }
            
            String name = query.substring(start, separator);
            names.add(Uri.decode(name));
            
            // Move start to the next parameter.
            start = end + 1;
        } while (start < query.length());
        
        // The returned set cannot be modified by callers.
        return Collections.unmodifiableSet(names);
    }
	
	public static String prettyLongDate(Date date)
	{
		// Month names follow the default locale, for example "5. March 2024 14:07" in English.
		SimpleDateFormat df = new SimpleDateFormat("d. MMMM yyyy HH:mm");
		return df.format(date);
	}

	// Today's dates show only the time, for example "14:05". Yesterday and tomorrow get fixed
	// words. Anything else gets a compact day.month.year form, for example "5.3.24".
	public static String prettyShortDate(Date date)
	{
		DateRange range = Utils.getDateRagne(date);

	    switch(range)
	    {
	        case Today:
	            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
	            return simpleDateFormat.format(date);
	        case Yesterday: return "I går";
	        case Tomorrow: return "I morgen";
	        default: 
	    		SimpleDateFormat shortDateFormat = new SimpleDateFormat("d.M.yy");
	    		return shortDateFormat.format(date);
	    }		
	}
	
	public static int pxToDp(int px)
    {
		// Truncates like dpToPx. At density 1.5, 10 px gives 6.
		return (int)(px / Resources.getSystem().getDisplayMetrics().density);
    }
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static <T> void runTaskParallel(AsyncTask<T, ?, ?> task, T... params)
	{
	    // THREAD_POOL_EXECUTOR lets tasks run at the same time, unlike the serial default of
	    // execute.
	    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
	
	// Sets the list's height to the sum of its rows so it can sit inside a scrolling parent
	// without scrolling itself.
	public static void setListViewHeightBasedOnChildren(ListView listView) 
	{
	    Adapter listAdapter = listView.getAdapter(); 
	    if (listAdapter == null) 
	        return;

	    int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
	    int totalHeight = 0;
	    View view = null;
	    for (int i = 0; i < listAdapter.getCount(); i++) 
	    {
	        // The previous row view is passed back as the convert view, so the adapter can reuse
	        // it while measuring.
	        view = listAdapter.getView(i, view, listView);
	        if (i == 0)
	            view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

	        // Width is capped at the list's current width and height is unbounded, so each row
	        // reports its full natural height.
	        view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
	        totalHeight += view.getMeasuredHeight();
	    }
	    ViewGroup.LayoutParams params = listView.getLayoutParams();
	    // Dividers sit only between rows. Three rows of 50 px with 2 px dividers give 150 + 4 =
	    // 154.
	    params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
	    listView.setLayoutParams(params);
	    listView.requestLayout();
	}
}
