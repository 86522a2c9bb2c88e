package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.android.internal.widget.IRemoteViewsFactory;
import com.htc.htccontactwidgets.ContactSetting;
import com.htc.htccontactwidgets.ContactWidgetGridProvider;
import com.htc.htccontactwidgets.PeopleWidgetService;
import com.htc.htccontactwidgets.R;
import com.htc.htccontactwidgets.activity.ContactConfigurationActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the launcher (an AppWidgetHost) under Robolectric: it places the widget, runs its
 * configuration, shows it with the grid filled from PeopleWidgetService, and taps a cell. Run it
 * as the README says; -Dgroup names the group to pick (default: the first), -Dcell a cell to tap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreen {
    public final Application app = RuntimeEnvironment.getApplication();
    public final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    /** The widget's size on the home screen, in pixels. */
    private static final int WIDTH = 360;
    private static final int HEIGHT = 480;
    /** The widget as last shown: its root view and its grid's cells. */
    public View widget;
    public final List<View> cells = new ArrayList<>();
    private final Map<Integer, Intent> adapters = new HashMap<>();
    /** The group picker's rows, as the last configuration showed them. */
    public List<String> pickerRows = new ArrayList<>();

    @Test
    public void run() throws Exception {
        start(true);
        int id = placeWidget();
        ContactConfigurationActivity config = configure(id, System.getProperty("group"));
        System.out.println("group picker: " + String.join(", ", pickerRows));
        System.out.println("configuration result: "
                + (shadowOf(config).getResultCode() == Activity.RESULT_OK ? "OK" : "CANCELED"));
        show(id);
        System.out.println("title: " + text(R.id.title_widgetname) + " | group: " + text(R.id.groupname_tag));
        for (int i = 0; i < cells.size(); i++) {
            System.out.println("cell " + i + ": " + cellName(i) + " | icon: " + cellIcon(i));
        }
        File png = new File("target/widget.png");
        render(png);
        System.out.println("widget drawn to " + png.getPath());
        String cell = System.getProperty("cell");
        if (cell != null && !cell.isEmpty()) {
            Intent started = tapCell(Integer.parseInt(cell));
            System.out.println("tap on cell " + cell + ": "
                    + (started != null ? "started " + started.toUri(0) : "dialer service " + calls()));
        }
    }

    /** The device starts: the contacts app is installed; with grant, the user allows the permissions asked for. */
    public ContactsProvider start(boolean grant) {
        // A new device has no grid factories yet (the platform keeps them in a static map).
        ReflectionHelpers.setStaticField(RemoteViewsService.class, "sRemoteViewFactories", new HashMap<>());
        ContactsProvider provider = Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
        if (grant) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS,
                    Manifest.permission.CALL_PHONE);
        }
        return provider;
    }

    /** Binds a widget of the app's provider and sends it its first update. */
    public int placeWidget() {
        return shadowOf(manager).createWidget(ContactWidgetGridProvider.class,
                R.layout.specific_contact_widget_grid);
    }

    /** Places a widget, picks group in its configuration and shows it; returns its id. */
    public int place(String group) throws Exception {
        int id = placeWidget();
        configure(id, group);
        show(id);
        return id;
    }

    /** Runs the widget's configuration, playing the activity manager between it and the group picker, and taps group (null: the first). */
    public ContactConfigurationActivity configure(int id, String group) {
        ContactConfigurationActivity config = startConfiguration(id, false);
        ShadowActivity.IntentForResult started = shadowOf(config).getNextStartedActivityForResult();
        if (started != null) {
            ContactSetting setting = Robolectric.buildActivity(ContactSetting.class, started.intent).setup().get();
            pickerRows = pickGroup(setting, group);
            shadowOf(config).receiveResult(started.intent,
                    shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
        }
        return config;
    }

    /** Starts the configuration activity for a new widget, or with edit for the launcher's edit of a placed one. */
    public ContactConfigurationActivity startConfiguration(int id, boolean edit) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClassName(app, ContactConfigurationActivity.class.getName())
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        if (edit) {
            intent.putExtra("com.htc.launcher.widget_edit", true);
        }
        return Robolectric.buildActivity(ContactConfigurationActivity.class, intent).setup().get();
    }

    /** Waits for the picker's list, taps the row that shows group, and confirms a large group; returns the rows shown. */
    public static List<String> pickGroup(ContactSetting setting, String group) {
        ListView list = setting.findViewById(R.id.grouplist);
        ListAdapter adapter = waitForList(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(rowText(adapter.getView(i, null, list)));
        }
        for (int i = 0; i < rows.size(); i++) {
            if (group == null || rows.get(i).startsWith(group + " (")) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                if (!setting.isFinishing()) {
                    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                }
                return rows;
            }
        }
        throw new AssertionError("no group " + group + " in " + rows);
    }

    /** The picker fills its list from a background query: idle until it has rows. */
    public static ListAdapter waitForList(ListView list) {
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, "the group list");
        return list.getAdapter();
    }

    /** Runs the main looper while the app's background threads work, until condition holds (5 s at most). */
    public static void idleUntil(BooleanSupplier condition, String what) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("waited in vain for " + what);
    }

    public static String rowText(View row) {
        if (row instanceof TextView) {
            return ((TextView) row).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (row instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
                text.append(rowText(((ViewGroup) row).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /** Shows the widget: the views the app pushed, the grid filled by the app's factory. */
    public View show(int id) throws Exception {
        // Unlike a real AppWidgetHost, whose grid gets its cells through a RemoteViewsAdapter that
        // binds the RemoteViewsService through the system and loads each cell when it is needed,
        // this builds the service in this process, calls onDataSetChanged once, and asks the
        // factory for every cell at once.
        Intent serviceIntent = serviceIntent(id);
        PeopleWidgetService service = Robolectric.buildService(PeopleWidgetService.class, serviceIntent).create().get();
        IRemoteViewsFactory factory = IRemoteViewsFactory.Stub.asInterface(service.onBind(serviceIntent));
        factory.onDataSetChanged();
        widget = shadowOf(manager).getViewFor(id);
        GridView grid = widget.findViewById(R.id.people_grid);
        cells.clear();
        for (int i = 0; i < factory.getCount(); i++) {
            RemoteViews rv = factory.getViewAt(i);
            FrameLayout frame = new FrameLayout(app);
            frame.addView(rv.apply(app, frame));
            cells.add(frame);
        }
        // Unlike the platform's adapter for a RemoteViews collection, this adapter ignores
        // convertView and always hands back the cells built above, so the grid shows a later
        // change in the factory's data only after show runs again.
        grid.setAdapter(new BaseAdapter() {
            public int getCount() { return cells.size(); }
            public Object getItem(int position) { return cells.get(position); }
            public long getItemId(int position) { return position; }
            public View getView(int position, View convertView, ViewGroup parent) { return cells.get(position); }
        });
        // The widget always gets a fixed size of WIDTH by HEIGHT pixels, where a launcher sizes it
        // from the cells it spans on the home screen.
        widget.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, WIDTH, HEIGHT);
        return widget;
    }

    /**
     * The RemoteViewsService intent of the widget's grid: from the views the app last pushed, or,
     * where those left the grid as it was, from earlier ones (a host reapplies views onto the same
     * layout).
     */
    private Intent serviceIntent(int id) {
        Object info = ((Map<?, ?>) ReflectionHelpers.getField(shadowOf(manager), "widgetInfos")).get(id);
        RemoteViews views = ReflectionHelpers.getField(info, "lastRemoteViews");
        for (Object action : (List<?>) ReflectionHelpers.getField(views, "mActions")) {
            if (action.getClass().getSimpleName().equals("SetRemoteViewsAdapterIntent")) {
                adapters.put(id, ReflectionHelpers.getField(action, "mIntent"));
            }
        }
        if (!adapters.containsKey(id)) {
            throw new AssertionError("the widget has no grid adapter");
        }
        return adapters.get(id);
    }

    /** The text of a view of the widget, or "" where it does not show. */
    public String text(int viewId) {
        TextView view = widget.findViewById(viewId);
        for (View shown = view; shown != widget; shown = (View) shown.getParent()) {
            if (shown.getVisibility() != View.VISIBLE) {
                return "";
            }
        }
        return view.getText().toString();
    }

    public String cellName(int cell) {
        TextView name = cells.get(cell).findViewById(R.id.favorites_name_no_action);
        return name.getText().toString();
    }

    /** The resource name of the cell's action icon, or "-" when none shows. */
    public String cellIcon(int cell) {
        View layout = cells.get(cell).findViewById(R.id.action_image_layout);
        int res = ReflectionHelpers.getField(cells.get(cell).findViewById(R.id.action_image), "mResource");
        return layout.getVisibility() != View.VISIBLE || res == 0 ? "-" : app.getResources().getResourceEntryName(res);
    }

    /** Taps a view of the widget as the launcher does; returns the activity the tap started, or null. */
    public Intent tap(int viewId) {
        clearStarted();
        widget.findViewById(viewId).performClick();
        return started();
    }

    /** Taps a cell of the grid as the launcher does; returns the activity the tap started, or null. */
    public Intent tapCell(int cell) {
        clearStarted();
        GridView grid = widget.findViewById(R.id.people_grid);
        grid.performItemClick(cells.get(cell), cell, cell);
        return started();
    }

    /** Taps the name in a cell of the grid; returns the activity the tap started, or null. */
    public Intent tapName(int cell) {
        clearStarted();
        cells.get(cell).findViewById(R.id.favorites_name_no_action).performClick();
        return started();
    }

    private void clearStarted() {
        ShadowLog.clear();
        shadowOf(app).clearNextStartedActivities();
    }

    private Intent started() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** The calls the dialer service was asked to place since the last tap. */
    public static List<String> calls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DialerService")) {
            calls.add(item.msg);
        }
        return calls;
    }

    public void render(File png) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        widget.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
