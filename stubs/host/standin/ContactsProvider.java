/*
 * Answers the widget's contacts URIs from a SQLite database that is filled on first use from a
 * pipe-separated text file: groups, phone and email rows, then contacts with their photo rows,
 * memberships and default actions. query maps each URI to a table or a fixed SQL statement.
 * openFile copies a contact's stored PNG bytes into a cache file and returns it read-only, and
 * every write is refused.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the contacts app's provider (authority com.android.contacts): the paths the widget
 * reads, answered from an in-memory SQLite database filled from stubs/host/contacts.txt.
 */
public class ContactsProvider extends ContentProvider {
    public static final String DATA_FILE = "stubs/host/contacts.txt";

    private static final int GROUP_MEMBERS = 1;
    private static final int CONTACT_LIST = 2;
    private static final int DATA = 3;
    private static final int DATA_ROW = 4;
    private static final int GROUP_SUMMARY = 5;
    private static final int GROUP_SEARCH = 6;
    private static final int GROUP_LIST = 7;
    private static final int DISPLAY_PHOTO = 8;
    private static final int CONTACT_PHOTO = 9;
    private static final int THUMBNAIL = 10;

    private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        matcher.addURI("com.android.contacts", "contacts/simple_groupall/*", GROUP_MEMBERS);
        matcher.addURI("com.android.contacts", "contacts/simple/list", CONTACT_LIST);
        matcher.addURI("com.android.contacts", "data", DATA);
        matcher.addURI("com.android.contacts", "data/#", DATA_ROW);
        matcher.addURI("com.android.contacts", "groups_name_summary", GROUP_SUMMARY);
        matcher.addURI("com.android.contacts", "groups_name_search/*", GROUP_SEARCH);
        matcher.addURI("com.android.contacts", "groups_name_list", GROUP_LIST);
        matcher.addURI("com.android.contacts", "display_photo/#", DISPLAY_PHOTO);
        matcher.addURI("com.android.contacts", "contacts/lookup/*/#/display_photo", CONTACT_PHOTO);
        matcher.addURI("com.android.contacts", "thumbnails_asset/#", THUMBNAIL);
    }

    private static final String GROUPS_WITH_COUNT = "SELECT _id, title,"
            + " (SELECT COUNT(*) FROM memberships WHERE group_id = groups._id) AS summ_count,"
            + " NULL AS photo FROM groups";

    private static final String[] PHONE_ACTION_TYPES = new String[20];
    static {
        PHONE_ACTION_TYPES[1] = "PhoneHome";
        PHONE_ACTION_TYPES[2] = "PhoneMobile";
        PHONE_ACTION_TYPES[3] = "PhoneWork";
        PHONE_ACTION_TYPES[6] = "PhonePager";
        PHONE_ACTION_TYPES[9] = "ExchangePhoneCar";
        PHONE_ACTION_TYPES[14] = "ExchangePhoneRadio";
        PHONE_ACTION_TYPES[19] = "PhoneAssistant";
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // A null name makes SQLite keep the database in memory, rebuilt from the text file
        // whenever the provider is created, unlike the platform contacts provider, which keeps its
        // data in a database file.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY, title TEXT)");
                db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT,"
                        + " lookup TEXT, times_contacted INTEGER, photo_id INTEGER,"
                        + " photo_file_id INTEGER, default_action TEXT)");
                db.execSQL("CREATE TABLE memberships (contact_id INTEGER, group_id INTEGER)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER,"
                        + " mimetype TEXT, data1 TEXT, data2 INTEGER, data15 BLOB)");
                try {
                    load(db);
                } catch (IOException e) {
                    throw new IllegalStateException("cannot read " + DATA_FILE, e);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** Closes the database; called when a run ends. */
    @Override
    public void shutdown() {
        helper.close();
    }

    private static void load(SQLiteDatabase db) throws IOException {
        List<String[]> contactLines = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(DATA_FILE), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "group":
                    db.execSQL("INSERT INTO groups (title) VALUES (?)", new Object[] { f[1] });
                    break;
                case "phone":
                case "email":
                    db.execSQL("INSERT INTO data (_id, contact_id, mimetype, data1, data2)"
                            + " VALUES (?, ?, ?, ?, ?)", new Object[] { f[1], f[2],
                            f[0].equals("phone") ? "vnd.android.cursor.item/phone_v2"
                                    : "vnd.android.cursor.item/email_v2", f[3], f[4] });
                    break;
                case "contact":
                    contactLines.add(f);
                    break;
                case "numbered":
                    int count = Integer.parseInt(f[1]);
                    for (int i = 1; i <= count; i++) {
                        contactLines.add(new String[] { "contact", String.valueOf(1000 + i),
                                "Neighbour " + i, "0", "", f[2], "" });
                    }
                    break;
                default:
                    throw new IOException("unknown record: " + line);
            }
        }
        // Contacts last: their default actions name the data rows above.
        for (String[] f : contactLines) {
            addContact(db, f);
        }
    }

    private static void addContact(SQLiteDatabase db, String[] f) {
        long id = Long.parseLong(f[1]);
        long photoId = 0;
        long photoFileId = 0;
        if (!f[4].isEmpty()) {
            String[] photo = f[4].split(" ");
            photoId = 10000 + id;
            db.execSQL("INSERT INTO data (_id, contact_id, mimetype, data15) VALUES (?, ?, ?, ?)",
                    new Object[] { photoId, id, "vnd.android.cursor.item/photo",
                            photoBytes(photo[1]) });
            if (photo[0].equals("file")) {
                photoFileId = photoId;
            }
        }
        db.execSQL("INSERT INTO contacts (_id, display_name, lookup, times_contacted, photo_id,"
                + " photo_file_id, default_action) VALUES (?, ?, ?, ?, ?, ?, ?)",
                new Object[] { id, f[2], "lookup" + id, f[3], photoId, photoFileId,
                        defaultAction(db, id, f[6]) });
        for (String group : TextUtils.split(f[5], ",")) {
            db.execSQL("INSERT INTO memberships SELECT ?, _id FROM groups WHERE title = ?",
                    new Object[] { id, group });
        }
        if (Integer.parseInt(f[3]) > 0) {
            db.execSQL("INSERT INTO memberships SELECT ?, _id FROM groups WHERE title = ?",
                    new Object[] { id, "Frequent Contacts" });
        }
    }

    /** "type|intent action|scheme:data row URI", or the contact's URI for its card. */
    private static String defaultAction(SQLiteDatabase db, long contactId, String action) {
        if (action.isEmpty()) {
            return null;
        }
        if (action.equals("card")) {
            return "content://com.android.contacts/contacts/" + contactId;
        }
        String[] a = action.split(":");
        String row = "content://com.android.contacts/data/" + a[1];
        switch (a[0]) {
            case "sms":
                return "SMS|android.intent.action.SENDTO|sms:" + row;
            case "mail":
                return "Mail|android.intent.action.SENDTO|mailto:" + row;
            default:
                try (Cursor c = db.rawQuery("SELECT data2 FROM data WHERE _id = ?",
                        new String[] { a[1] })) {
                    c.moveToFirst();
                    return PHONE_ACTION_TYPES[c.getInt(0)] + "|android.intent.action.CALL|tel:" + row;
                }
        }
    }

    private static byte[] photoBytes(String colour) {
        Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(android.graphics.Color.parseColor(colour));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        switch (matcher.match(uri)) {
            case GROUP_MEMBERS: {
                String title = uri.getLastPathSegment();
                String limit = uri.getQueryParameter("limit");
                return db.rawQuery("SELECT " + TextUtils.join(", ", projection) + " FROM contacts"
                        + " WHERE _id IN (SELECT contact_id FROM memberships JOIN groups"
                        + " ON groups._id = group_id WHERE title = ?) ORDER BY "
                        + ("Frequent Contacts".equals(title) ? "times_contacted DESC" : "display_name")
                        + " LIMIT ?", new String[] { title, limit == null ? "-1" : limit });
            }
            case CONTACT_LIST:
                return db.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
            case DATA:
                return db.query("data", projection, selection, selectionArgs, null, null, sortOrder);
            case DATA_ROW:
                return db.query("data", projection, "_id = ?",
                        new String[] { uri.getLastPathSegment() }, null, null, null);
            case GROUP_SUMMARY:
                return db.rawQuery(GROUPS_WITH_COUNT + " ORDER BY _id", null);
            case GROUP_SEARCH: {
                String text = uri.getLastPathSegment();
                return db.rawQuery(GROUPS_WITH_COUNT + " WHERE title LIKE ? OR title LIKE ?"
                        + " ORDER BY _id", new String[] { text + "%", "% " + text + "%" });
            }
            case GROUP_LIST:
                return db.query("groups", projection, selection, selectionArgs, null, null, sortOrder);
            default:
                throw new IllegalArgumentException("unknown URI " + uri);
        }
    }

    /** A contact's photo: by its photo file id, or as the contact's display photo or thumbnail. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String sql;
        String[] args;
        int match = matcher.match(uri);
        if (match == DISPLAY_PHOTO) {
            sql = "SELECT data15 FROM data JOIN contacts ON photo_file_id = data._id WHERE photo_file_id = ?";
            args = new String[] { uri.getLastPathSegment() };
        } else if (match == CONTACT_PHOTO || match == THUMBNAIL) {
            sql = "SELECT data15 FROM data JOIN contacts ON photo_id = data._id WHERE contacts._id = ?";
            args = new String[] { uri.getLastPathSegment().equals("display_photo")
                    ? uri.getPathSegments().get(3) : uri.getLastPathSegment() };
        } else {
            throw new FileNotFoundException(uri.toString());
        }
        try (Cursor c = helper.getReadableDatabase().rawQuery(sql, args)) {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            File file = File.createTempFile("photo", ".png", getContext().getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(c.getBlob(0));
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
    }

    @Override
    public String getType(Uri uri) {
        // Every URI gets a null type here, unlike the platform contacts provider, which returns
        // MIME types for its contact, data and group URIs.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts, updates and deletes all throw here, where the platform contacts provider
        // accepts them.
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }
}
