/*
 * Holds one splash screen's id, display delay, start and end date strings and image URL. The
 * constructor normalizes the image: an empty value or the literal text "null" becomes null, and a
 * value without an http or https scheme is prefixed with the site host. isValid then combines that
 * normalized image with the two date strings to decide whether the splash should show now.
 */
package fr.ralrilix.android.objects;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Contains a splashscreen image, start date, end date and delay to show
 *
 */
public class Splashscreen {
    private int     mId;
    private double  mDelay;
    private String  mStartDate;
    private String  mEndDate;
    private String  mImage;

    public static final String KEY_ID = "id";
    public static final String KEY_DELAY = "delay";
    public static final String KEY_START_DATE = "start_date";
    public static final String KEY_END_DATE = "end_date";
    public static final String KEY_IMAGE = "image";

    public Splashscreen(int id, double delay, String startDate, String endDate, String image) {
        this.mId        = id;
        this.mDelay      = delay;
        this.mStartDate  = startDate;
        this.mEndDate    = endDate;
        this.mImage   = image;

        if (TextUtils.isEmpty(image) || image.equals("null")) {
            this.mImage = null;
        } else if (!image.startsWith("http://") && !image.startsWith("https://")) {
            this.mImage = "http://shopping-center.example" + image;
        }
    }

    public int getId() { return mId; }
    public double getDelay() { return mDelay; }
    public String getStartDate() { return mStartDate; }
    public String getEndDate() { return mEndDate; }
    public String getImage() { return mImage; }

    /**
     * Returns true only when an image exists and both dates are non-empty, not "null", and parse
     * with the "yyyy-MM-dd HH:mm:ss" pattern. The current time must lie strictly between the two
     * dates, so a moment equal to either bound fails. A ParseException is swallowed and falls
     * through to false.
     */
    public boolean isValid() {
        if (mImage != null
                && !TextUtils.isEmpty(mStartDate) && !mStartDate.equals("null")
                && !TextUtils.isEmpty(mEndDate) && !mEndDate.equals("null")) {
            try {
                Calendar today = new GregorianCalendar();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date dStartDate = format.parse(mStartDate);
                Date dEndDate = format.parse(mEndDate);

                Date dToday = today.getTime();

                return (dToday.after(dStartDate) && dToday.before(dEndDate));
            } catch (ParseException e) {}
        }
        return false;
    }
}
