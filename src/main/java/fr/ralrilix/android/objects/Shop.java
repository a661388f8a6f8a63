package fr.ralrilix.android.objects;

import android.text.TextUtils;
import android.util.SparseArray;

import fr.ralrilix.android.SplashScreen;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class represents a shop
 *
 */
public class Shop {
    private static final int IMAGE_WIDTH_DIP = 133;
    private static final int IMAGE_HEIGHT_DIP = 100;
    private static final int LOGO_WIDTH_DIP = 158;
    private static final int LOGO_HEIGHT_DIP = 70;
    private static final int LOGO_RESIZED_WIDTH_DIP = 79;
    private static final int LOGO_RESIZED_HEIGHT_DIP = 35;

    /**
     * Pixel sizes are fixed once, when Shop is first loaded, from SplashScreen.mScale, so the
     * scale must already be set by then. Adding 0.5f rounds to nearest: 133 dip at scale 1.5 gives
     * 199.5 + 0.5 = 200 px.
     */
    private static final int IMAGE_WIDTH_PIX     = (int) (IMAGE_WIDTH_DIP * SplashScreen.mScale + 0.5f);
    private static final int IMAGE_HEIGHT_PIX    = (int) (IMAGE_HEIGHT_DIP * SplashScreen.mScale + 0.5f);
    private static final int LOGO_WIDTH_PIX     = (int) (LOGO_WIDTH_DIP * SplashScreen.mScale + 0.5f);
    private static final int LOGO_HEIGHT_PIX    = (int) (LOGO_HEIGHT_DIP * SplashScreen.mScale + 0.5f);
    private static final int LOGO_RESIZED_WIDTH_PIX     = (int) (LOGO_RESIZED_WIDTH_DIP * SplashScreen.mScale + 0.5f);
    private static final int LOGO_RESIZED_HEIGHT_PIX    = (int) (LOGO_RESIZED_HEIGHT_DIP * SplashScreen.mScale + 0.5f);

    private int     id;
    private String  name;
    private String  description;
    private String  opening;
    private int     status;
    private String  url;
    private String  logo;
    private String  image;
    private String  phone;
    private boolean isForChildren;
    private int     sales;
    private int     extId;

    // Coordinate of shops
    private Coordinates   coordinates[];
    // Category of shops
    private int[]   categories;

    /**
     * The arrays are stored as given, not copied, and the getters hand them back the same way, so
     * changes made by callers show through.
     */
    public Shop(int id, String name, String description, String opening,
                int status, String url, String logo, String image, String phone,
                boolean isForChildren, int sales, Coordinates[] coordinates,
                int[] categories, int extId) {
        this.id         = id;
        this.name       = name;
        this.description= description;
        this.opening    = opening;
        this.status     = status;
        this.url        = url;
        this.logo       = logo;
        this.image      = image;
        this.phone      = phone;
        this.isForChildren = isForChildren;
        this.sales      = sales;
        this.coordinates = coordinates;
        this.categories = categories;
        this.extId      = extId;
    }

    /**
     * Missing keys give 0, "" or false. Coordinates and categories stay null when their key is
     * absent or not an array.
     */
    public Shop(JSONObject json) {
        id          = json.optInt(JSON_ID);
        name        = json.optString(JSON_NAME);
        description = json.optString(JSON_DESCRIPTION);
        opening     = json.optString(JSON_OPENING);
        status      = json.optInt(JSON_STATUS);
        url         = json.optString(JSON_URL);
        logo        = json.optString(JSON_LOGO);
        image       = json.optString(JSON_IMAGE);
        phone       = json.optString(JSON_PHONE);
        isForChildren= json.optBoolean(JSON_FOR_CHILDREN);
        sales       = json.optInt(JSON_SALES);
        extId       = json.optInt(JSON_EXT_ID);

        JSONArray temp = json.optJSONArray(JSON_COORDINATES);
        if (temp != null) {
            // Add coordinates
            coordinates     = new Coordinates[temp.length()];
            for(int i = 0; i < temp.length(); i++) {
                // A non-object entry gives null here, which is passed on to Coordinates as is.
                coordinates[i]      = new Coordinates(temp.optJSONObject(i));
            }
        }
        temp = json.optJSONArray(JSON_CATEGORIES);
        if (temp != null) {
            // Add categories
            categories     = new int[temp.length()];
            for(int i = 0; i < temp.length(); i++) {
                // Non-numeric entries become 0.
                categories[i]      = temp.optInt(i);
            }
        }
    }

    public int getId()        { return id; }
    public String getName()        { return name; }
    public String getDescription() { return description; }
    public String getOpening()     { return opening; }
    public int getStatus()         { return status; }
    public String getUrl()         { return url; }
    public String getLogo()        {
        // Any value starting with "http", including "https", is kept. Relative paths get the host
        // prefixed. The logo must not be null.
        return logo.startsWith("http") ? logo : "http://shopping-center.example" + logo;
    }
    public String getResizedLogo() {
        return logo.startsWith("http") ? logo : "http://shopping-center.example" + logo;
    }
    /**
     * Same rule as getLogo. The image must not be null.
     */
    public String getImage()       { return image.startsWith("http") ? image : "http://shopping-center.example" + image; }
    public String getPhone()       { return phone; }
    public boolean isForChildren() { return isForChildren; }
    public int getSales()          { return sales; }
    public int[] getCategories()   { return categories; }
    public Coordinates[] getCoordinates() { return coordinates; }


    @Override
    public String toString() {
        return "Shop : ID:" + id + ", Name:" + name + ", logo:" + logo;
    }

    /**
     * Get the center point coordinates for a shop with a specific level
     *
     * @param shopID : shopID we want to get the coordinate of
     * @param level  : level we want to find the shop center coordinates
     */
    public static Coordinates getCenterShopCoordinates(SparseArray<Shop> map, int shopID,
                                                       int level) {
        Shop s = map.get(shopID);
        if (s != null) {
            Coordinates[] coordinates = s.getCoordinates();
            // The shop's coordinates must not be null. The first point on this level marked as
            // center wins.
            for(int i = 0; i <= coordinates.length - 1; i++) {
                Coordinates c = coordinates[i];
                if (c.getZ() == level && c.isCenter())
                    return c;
            }
        }

        // Returns null when the id is not in the map or the shop has no center point on that
        // level.
        return null;
    }

    /**
     * Get the closest shop to an array of coordinates for a specific level
     *
     * @param x : x of clicked point we're interested in getting the closest shop
     * @param y : y of clicked point we're interested in getting the closest shop
     * @param level : current displayed maps level
     * @return a shop or null if the last point does not belong to any area
     */
    public static Shop getShopByCoordinates(SparseArray<Shop> map, int x, int y, int level) {
        // This is a cutoff as well as a start value. The comparison is strict, so a point exactly
        // 5000 away never matches: a click at (0,0) and a point at (3000,4000) give null.
        double distanceMin = 5000;
        Shop shopReturn = null;
        // Get the list of shops for map
        int size = map.size();
        for(int i = 0; i < size; i++) {
            Shop s = map.valueAt(i);
            // Get the coordinates of this shop
            Coordinates[] coordinates = s.getCoordinates();
            // Every shop in the map needs non-null coordinates, or this throws.
            for(int j = 0; j <= coordinates.length - 1; j++) {
                Coordinates c = coordinates[j];
                if (c.getZ() == level) {
                    // Calculate distance between the clicked point and this coordinate
                    double distance = Math.hypot(Math.abs(c.getX() - x), Math.abs(c.getY() - y));
                    // If distance is closer then update shop return and new min distance
                    if (distance < distanceMin) {
                        // On a tie the earlier shop stays, in ascending key order of the
                        // SparseArray.
                        shopReturn  = s;
                        distanceMin = distance;
                    }
                }
            }
        }
        return shopReturn;
    }

    /*
     * Matches when the search is empty or the lowercased shop name contains it.
     * The mode is not used.
     */
    public boolean search(int mode, String search) {
        // Only the name is lowercased, so the search must already be lowercase to match.
        // Lowercasing follows the device locale.
        if (TextUtils.isEmpty(search) || this.name.toLowerCase(Locale.getDefault()).contains(search)) {
            return true;
        }
        return false;
    }

    public int getExtId() {
        return extId;
    }

    public void setExtId(int extId) {
        this.extId = extId;
    }

    /**
     * These keys must match the JSON payload. Logo and image come from the thumbnail keys.
     */
    private static final String JSON_ID = "id";
    private static final String JSON_FOR_CHILDREN = "for_children";
    private static final String JSON_EXT_ID = "ext_id";
    private static final String JSON_NAME = "name";
    private static final String JSON_DESCRIPTION = "description";
    private static final String JSON_STATUS = "status";
    private static final String JSON_OPENING = "opening";
    private static final String JSON_URL = "url";
    private static final String JSON_PHONE = "phone";
    private static final String JSON_SALES = "sales";
    private static final String JSON_COORDINATES = "coordinates";
    private static final String JSON_CATEGORIES = "categories";
    private static final String JSON_IMAGE = "image_tmb";
    private static final String JSON_LOGO = "logo_tmb";

}
