/*
 * Shows a vertical list of reminder sections. Each entry of items becomes one section, picked by
 * its view type, and each section lists one of five channel lists in a nested ReminderAdapter
 * inside a Leanback VerticalGridView. All section content is set once, when the holder is created
 * in onCreateViewHolder. A long press on a row opens a popup with delete and close; delete asks
 * for confirmation, removes the row from the shared list, refreshes the nested adapter, deletes
 * the stored reminder, cancels its alarm and calls the OnChangeListener. A click in the current
 * section opens the player activity for that channel.
 */
package io.nn.lpop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsalin.iptv.android.activities.RemainderTVActivity;
import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.models.BaseFakeModel;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.LiveChannelModelforsc;
import com.ixsalin.iptv.android.models.ViewWrapper;
import com.ixsalin.iptv.android.services.MyIntentService;
import com.skull.island.player.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Outer RecyclerView adapter. Its sections read the channel lists and the listener straight from
 * these fields through the inner ReminderViewHolder class.
 */
public class RecordingMultiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Log tag for the Log.e calls in getItemCount, getItemViewType, onBindViewHolder and the
     * cancel task.
     */
    public static final String TAG = "RecordingMultiAdapter";
public int itemLimit=150;


    public Context context;
    public ConnectionInfoModel connectionInfo;
    /**
     * Only the size and each entry's getViewType are read; the count of entries sets how many
     * sections are built.
     */
    public ArrayList<BaseFakeModel> items;
    /**
     * The five channel lists are kept by reference, not copied. removeItem deletes from them in
     * place, so the lists the caller passed in change as well.
     */
    public List<LiveChannelModelforsc> alreadyChannels;
    public List<LiveChannelModelforsc> futureChannels;
    public List<LiveChannelModelforsc> todayChannels;
    public List<LiveChannelModelforsc> tomorrowChannels;
    public List<LiveChannelModelforsc> currentChannels;
     /**
      * Pixel size of the default display, filled once in the constructor from its DisplayMetrics.
      */
     public int windowWidth;
     public int windowHeight;

    // Instance of OnChangeListener
    public OnChangeListener listener;

    // Interface definition
    public interface OnChangeListener {
        /**
         * Fires after the row has left the list and the cancel task has started, not after that
         * task has finished.
         */
        void onChanged();
    }


    /**
     * context must be an Activity, since the constructor casts it to read the window's display
     * metrics; any other Context throws ClassCastException here. The channel lists may be null,
     * because every section checks for null, but items may not, since getItemCount calls size on
     * it.
     */
    public RecordingMultiAdapter(ConnectionInfoModel connectionInfoModel, ArrayList<BaseFakeModel> baseFakeModelArrayList,List<LiveChannelModelforsc> mListforalready, List<LiveChannelModelforsc> mListforfuture,List<LiveChannelModelforsc> mListfortoday,List<LiveChannelModelforsc> mListfortomorrow,List<LiveChannelModelforsc> mListforcurrent,Context context,OnChangeListener listener) {
        this.connectionInfo = connectionInfoModel;
        this.items = baseFakeModelArrayList;
        this.alreadyChannels = mListforalready;
        this.futureChannels = mListforfuture;
        this.todayChannels = mListfortoday;
        this.tomorrowChannels = mListfortomorrow;
        this.currentChannels = mListforcurrent;
        this.context = context;
        this.listener = listener;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
         windowHeight = displayMetrics.heightPixels;
        System.out.println("window height"+windowHeight);
        windowWidth = displayMetrics.widthPixels;


    }
    /**
     * One section per entry in items.
     */
    @Override
    public int getItemCount() {
        Log.e(TAG, "getItemCount: "+items.size());
        return items.size();
    }






    /**
     * Returns the entry's own view type, which onCreateViewHolder hands to ReminderViewHolder. For
     * example, items with view types 99, 100 and 101 yield the current, today and tomorrow
     * sections in that order. A type outside 99 to 103 yields an empty frame.
     */
    @Override
    public int getItemViewType(int position) {

        Log.e(TAG, "getItemViewType:qqq "+items.get(position).getViewType());
        Log.e(TAG, "getItemViewType:aaa "+position);
        return items.get(position).getViewType();
    }

    /**
     * Binds nothing and only logs. A holder keeps the section and list state it was built with,
     * and RecyclerView reuses holders only for the same view type.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int listPosition) {
        Log.e(TAG, "onBindViewHolder: listPosition"+listPosition);








    }









    /**
     * The section frame is wrapped in ViewWrapper so it can serve as a RecyclerView.ViewHolder.
     * Its text and nested adapter reflect the lists as they are at this moment.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {




        return new ViewWrapper<>(new ReminderViewHolder(this,context, viewType));


    }
    /**
     * A FrameLayout that builds one section into itself. As an inner class it reads the outer
     * lists, connectionInfo and listener directly. Every case inflates the same recording layout
     * and differs only in which list, label and empty message it uses.
     */
    public class ReminderViewHolder extends FrameLayout {
        public LinearLayout dashboardContainer;
        public TextView labelText;
        public TextView countText;
        /**
         * The popup most recently shown by this section, kept so that a new long press dismisses
         * the old one first.
         */
        public PopupWindow popupWindow;
        public TextView emptyText;
        public VerticalGridView recyclerView;
        /**
         * Index of the row the nested grid last reported as selected. It is only updated when the
         * section's list has entries, because the callback is installed only then.
         */
        public int selectedPosition;
        /**
         * The nested adapter of this section. The long-press handlers read this field when the
         * event fires, so showPopupMenu gets the adapter built in the same case.
         */
        public ReminderAdapter adapter;
        /**
         * outerAdapter is not read; the enclosing instance is reached through
         * RecordingMultiAdapter.this.
         */
        public ReminderViewHolder(final RecordingMultiAdapter outerAdapter, final Context context, int viewType) {
            super(context);

            // The list used depends on the type: 99 uses currentChannels, 100 today, 101 tomorrow,
            // 102 future and 103 already. Any other value inflates nothing and leaves the frame
            // empty.
            switch (viewType) {
                case 99:
                    View.inflate(context, R.layout.layoutrecording, this);
                    this.dashboardContainer = findViewById(R.id.rcldashvoardvideos);
                    labelText=findViewById(R.id.txtfreelable);
                    countText=findViewById(R.id.txthowmuch);
                    recyclerView= findViewById(R.id.recyclerView);
                    emptyText=findViewById(R.id.text_no_data);

                    // A null list counts as 0, and the empty-state branch below shows.
                    countText.setText((currentChannels == null ? 0 : currentChannels.size())+RecordingMultiAdapter.this.context.getResources().getString(R.string.reminders));
                    // Section title comes from a string resource; the count line above is the list
                    // size followed by the reminders string.
                    labelText.setText(RecordingMultiAdapter.this.context.getResources().getString(R.string.currently_running_reminder));

                    // A list with entries shows the grid and hides the empty message; a null or
                    // empty list takes the else branch.
                    if (currentChannels!=null && !currentChannels.isEmpty()){
                        emptyText.setVisibility(GONE);
                        recyclerView.setVisibility(VISIBLE);


                        // Long press opens the delete popup for that row. Only this section also
                        // starts playback on a plain click, passing the same list the adapter
                        // shows so the position lines up.
                        adapter = new ReminderAdapter(RecordingMultiAdapter.this.context, currentChannels,new ReminderAdapter.OnReminderActionListener() {
                            @Override
                            public void onItemLongClick(RecyclerView.ViewHolder holder, int position) {

                                View targetView = holder.itemView;
                                if (targetView != null) {
                                    showPopupMenu(targetView, currentChannels, position, adapter);
                                }



                            }

                            @Override
                            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                                playChannel(currentChannels, holder, position);
                            }
                        });
                        // Saves the focused row each time the grid moves its selection. The super
                        // call keeps the listener's default handling.
                        recyclerView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
                            @Override public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                                super.onChildViewHolderSelected(parent, child, position, subposition);
                                selectedPosition = position;
                            }
                        });
                        // The layout manager is set before the adapter, so the first layout pass
                        // already has both.
                        recyclerView.setLayoutManager(new LinearLayoutManager(RecordingMultiAdapter.this.context));
                        recyclerView.setAdapter(adapter);
                    }else{

                        // No entries: the message replaces the grid, and the count line above
                        // reads 0.
                        emptyText.setVisibility(VISIBLE);
                        emptyText.setText(RecordingMultiAdapter.this.context.getResources().getString(R.string.no_reminder_found_for_current));
                        recyclerView.setVisibility(GONE);
                    }

                    break;
                case 100:
                    View.inflate(context, R.layout.layoutrecording, this);
                    dashboardContainer = findViewById(R.id.rcldashvoardvideos);
                    labelText=findViewById(R.id.txtfreelable);
                    countText=findViewById(R.id.txthowmuch);
                    recyclerView= findViewById(R.id.recyclerView);
                    emptyText=findViewById(R.id.text_no_data);
                    // As in the current section, a null list counts as 0.
                    countText.setText((todayChannels == null ? 0 : todayChannels.size())+RecordingMultiAdapter.this.context.getResources().getString(R.string.reminders));

                    // Title here is a literal string rather than a resource, unlike the current,
                    // tomorrow and already sections.
                    labelText.setText("Today");

                    if(todayChannels!=null && !todayChannels.isEmpty()){
                        emptyText.setVisibility(GONE);
                        recyclerView.setVisibility(VISIBLE);
                        // Same wiring as the current section, but with todayChannels. The click
                        // handler below is empty, so only a long press acts.
                        adapter = new ReminderAdapter(RecordingMultiAdapter.this.context, todayChannels,new ReminderAdapter.OnReminderActionListener() {
                            @Override
                            public void onItemLongClick(RecyclerView.ViewHolder holder, int position) {

                                View targetView = holder.itemView;
                                if (targetView != null) {
                                    showPopupMenu(targetView, todayChannels, position, adapter);
                                }

                            }

                            @Override
                            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                            }
                        });
                        recyclerView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
                            @Override public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                                super.onChildViewHolderSelected(parent, child, position, subposition);
                                selectedPosition = position;
                            }
                        });
                        recyclerView.setLayoutManager(new LinearLayoutManager(RecordingMultiAdapter.this.context));
                        recyclerView.setAdapter(adapter);

                    }else{
                        emptyText.setVisibility(VISIBLE);
                        emptyText.setText(RecordingMultiAdapter.this.context.getResources().getString(R.string.no_reminder_found_for_today));
                        recyclerView.setVisibility(GONE);
                    }
                    break;
                case 101:
                    View.inflate(context, R.layout.layoutrecording, this);
                    labelText=findViewById(R.id.txtfreelable);
                    countText=findViewById(R.id.txthowmuch);

                    // The count is set before the grid lookup; the order does not matter because
                    // all these views come from the one layout inflated above.
                    countText.setText((tomorrowChannels == null ? 0 : tomorrowChannels.size())+RecordingMultiAdapter.this.context.getResources().getString(R.string.reminders));
                    recyclerView= findViewById(R.id.recyclerView);

                    // setText with a resource id resolves the string itself.
                    labelText.setText(R.string.tomorrow);
                    emptyText=findViewById(R.id.text_no_data);
                    if(tomorrowChannels!=null && !tomorrowChannels.isEmpty()){
                        emptyText.setVisibility(GONE);
                        recyclerView.setVisibility(VISIBLE);

                        // Same wiring as the other sections, with tomorrowChannels; only a long
                        // press acts.
                        adapter = new ReminderAdapter(RecordingMultiAdapter.this.context, tomorrowChannels,new ReminderAdapter.OnReminderActionListener() {
                            @Override
                            public void onItemLongClick(RecyclerView.ViewHolder holder, int position) {

                                View targetView = holder.itemView;
                                if (targetView != null) {
                                    showPopupMenu(targetView, tomorrowChannels, position, adapter);
                                }

                            }

                            @Override
                            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                            }
                        });
                        recyclerView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
                            @Override public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                                super.onChildViewHolderSelected(parent, child, position, subposition);
                                selectedPosition = position;
                            }
                        });
                        recyclerView.setLayoutManager(new LinearLayoutManager(RecordingMultiAdapter.this.context));
                        recyclerView.setAdapter(adapter);

                    }else{
                        emptyText.setVisibility(VISIBLE);
                        recyclerView.setVisibility(GONE);
                        emptyText.setText(R.string.no_reminder_found_for_tomorrow);
                    }
                    break;

                case 102:
                    View.inflate(context, R.layout.layoutrecording, this);
                    labelText=findViewById(R.id.txtfreelable);
                    countText=findViewById(R.id.txthowmuch);
                    recyclerView= findViewById(R.id.recyclerView);

                    emptyText=findViewById(R.id.text_no_data);


                    // The future section handles empty differently. Count and title are set only
                    // when the list has entries; otherwise the grid, title and count are hidden
                    // and emptyText is left as the layout defines it.
                    if(futureChannels!=null && !futureChannels.isEmpty()){

                        countText.setText(futureChannels.size()+RecordingMultiAdapter.this.context.getResources().getString(R.string.reminders));

                        labelText.setText("Future");
                        // The grid's visibility is not set in this branch, so it keeps the
                        // layout's default.
                        emptyText.setVisibility(GONE);


                        // Rows here act only on long press, like the today and tomorrow sections.
                        adapter = new ReminderAdapter(RecordingMultiAdapter.this.context, futureChannels,new ReminderAdapter.OnReminderActionListener() {
                            @Override
                            public void onItemLongClick(RecyclerView.ViewHolder holder, int position) {

                                View targetView = holder.itemView;
                                if (targetView != null) {
                                    showPopupMenu(targetView, futureChannels, position, adapter);
                                }

                            }

                            @Override
                            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                            }
                        });
                        recyclerView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
                            @Override public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                                super.onChildViewHolderSelected(parent, child, position, subposition);
                                selectedPosition = position;
                            }
                        });
                        recyclerView.setLayoutManager(new LinearLayoutManager(RecordingMultiAdapter.this.context));
                        recyclerView.setAdapter(adapter);

                    }else{
                        // Only these three views are hidden, so anything else in the inflated
                        // layout still takes space.
                        recyclerView.setVisibility(GONE);
                        labelText.setVisibility(GONE);
                        countText.setVisibility(GONE);
                    }
                    break;
                case 103:
                    View.inflate(context, R.layout.layoutrecording, this);
                    labelText=findViewById(R.id.txtfreelable);
                    countText=findViewById(R.id.txthowmuch);
                    // Same null-as-zero count as the other sections, for alreadyChannels.
                    countText.setText((alreadyChannels == null ? 0 : alreadyChannels.size())+RecordingMultiAdapter.this.context.getResources().getString(R.string.reminders));
                    recyclerView= findViewById(R.id.recyclerView);


                    // Title comes from a resource; the empty message below uses a generic
                    // no-reminder string rather than a section-specific one.
                    labelText.setText(R.string.reminded_and_ended);
                    emptyText=findViewById(R.id.text_no_data);
                    if(alreadyChannels!=null && !alreadyChannels.isEmpty()){
                        emptyText.setVisibility(GONE);
                        recyclerView.setVisibility(VISIBLE);

                        adapter = new ReminderAdapter(RecordingMultiAdapter.this.context, alreadyChannels,new ReminderAdapter.OnReminderActionListener() {
                            @Override
                            public void onItemLongClick(RecyclerView.ViewHolder holder, int position) {

                                View targetView = holder.itemView;
                                if (targetView != null) {
                                    showPopupMenu(targetView, alreadyChannels, position, adapter);
                                }


                            }

                            @Override
                            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                            }
                        });
                        recyclerView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
                            @Override public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                                super.onChildViewHolderSelected(parent, child, position, subposition);
                                selectedPosition = position;
                            }
                        });
                        recyclerView.setLayoutManager(new LinearLayoutManager(RecordingMultiAdapter.this.context));
                        recyclerView.setAdapter(adapter);

                    }else{
                        emptyText.setVisibility(VISIBLE);
                        emptyText.setText(R.string.no_reminder_found);
                        recyclerView.setVisibility(GONE);
                    }
                    break;
                default:
                    break;
            }


        }



        /**
         * Opens RemainderTVActivity with four extras: the connection info, group name "all", media
         * type "live_fullscreen" and the chosen channel. listPosition must be a valid index into
         * mList, or get throws IndexOutOfBoundsException.
         */
        public final void playChannel(List<LiveChannelModelforsc> mList, RecyclerView.ViewHolder holder, int listPosition) {

            LiveChannelModelforsc channel=mList.get(listPosition);
            Intent intent = new Intent(context, RemainderTVActivity.class);
            intent.putExtra("connectionInfoModel",connectionInfo);
            intent.putExtra("currentlySelectedGroupName","all");
            intent.putExtra("media_type",  "live_fullscreen");
            intent.putExtra("currentPlayingChannel", channel);
            context.startActivity(intent);



        }


        /**
         * Replaces any open popup with a new one listing two options, delete and close. Its width
         * comes from a dimension resource and its height wraps the list. The last constructor
         * argument makes it focusable, so it takes key input. list and position are the ones
         * captured at the long press and are passed on to removeItem unchanged.
         */
        public final void showPopupMenu(View view, final List<LiveChannelModelforsc> list, final int position, final ReminderAdapter adapter) {
            if (popupWindow != null) popupWindow.dismiss();

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent because the PopupWindow, not a view group, supplies the
            // layout size.
            View popupView = inflater.inflate(R.layout.layout_popup, null);
            RecyclerView rv = popupView.findViewById(R.id.recycler_popup);
            rv.setLayoutManager(new LinearLayoutManager(context));

            popupWindow = new PopupWindow(popupView, (int) context.getResources().getDimension(R.dimen.popup_dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT, true);

            ArrayList<String> options = new ArrayList<>();
            options.add(context.getString(R.string.str_delete));
            options.add(context.getString(R.string.popup_close));

            // Options are told apart by comparing their label with the delete string, not by
            // index. Any other option, here close, only dismisses.
            rv.setAdapter(new PopupListAdapter(context, options, new PopupListAdapter.OnPopupItemClickListener() {
                @Override public void onItemClick(PopupListAdapter.PopupViewHolder holder, int optionPosition) {
                    String label = options.get(optionPosition);
                    if (label.equals(context.getString(R.string.str_delete))) {
                        // An empty title is passed, so the confirmation dialog gets "" as its
                        // title.
                        removeItem("", list, position, adapter);
                    }
                    // removeItem only shows the dialog and returns, so the popup closes while the
                    // dialog stays open for the answer.
                    popupWindow.dismiss();
                }
            }));

            if (popupWindow != null && view != null) {
                // Shown below the row, moved right by half its width and up by its full height, so
                // it starts over the row's middle. A row 400 px wide and 80 px tall gives offsets
                // 200 and -80, which puts the popup's top level with the row's top.
                popupWindow.showAsDropDown(view, view.getWidth() / 2, -view.getHeight());
            }

        }





        /**
         * Nothing is removed until the user confirms in the dialog. position is the index captured
         * at the long press, and it is read from the same list that is then changed.
         */
        public final void removeItem(String title, final List<LiveChannelModelforsc> list, final int position, final  ReminderAdapter adapter) {
            CustomDialogs.showDeleteDialog(context, title, new DialogCallbacks.DeleteListener() {
                @Override
                public void onDelete(Dialog dialog) {
                    // The item is read before removal so that cancelReminder still has it
                    // afterwards.
                    LiveChannelModelforsc item = list.get(position);
                    // The row leaves the list and the grid only when an adapter exists, but the
                    // reminder is cancelled either way. notifyDataSetChanged redraws the whole
                    // nested list, while the section's count text is not refreshed here.
                    if (adapter != null) {
                        list.remove(position);
                        adapter.notifyDataSetChanged();
                    }
                    cancelReminder(item);

                    // The listener is called right after the cancel task is started, not after it
                    // completes.
                    if (listener != null) {
                        listener.onChanged();
                    }
                }
            });
        }


        /**
         * A null channel does nothing. Otherwise the stored reminder is deleted by uid in
         * doInBackground, and then onPostExecute cancels the alarm and shows a toast, in that
         * order.
         */
        @SuppressLint("StaticFieldLeak")
        public final void cancelReminder(final LiveChannelModelforsc channelData) {
            if (channelData != null) {
                new BackgroundTask<Void, Void>() {
                    @Override
                    public void onPostExecute(Void v) {
                        super.onPostExecute(v);
                        // The alarm is cancelled only after the stored row has been deleted.
                        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        PendingIntent pendingIntent;

                        // AlarmManager.cancel removes only an alarm whose PendingIntent matches
                        // this one: same target class and extras-free intent, same request code
                        // taken from the uid cast to int. The flags do not take part in that
                        // match.
                        Intent broadIntent = new Intent(context, MyIntentService.class);

                        // From API 31 a PendingIntent must state FLAG_MUTABLE or FLAG_IMMUTABLE,
                        // or creating it throws IllegalArgumentException. That is why the two
                        // branches pass different flags.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            Log.e(TAG, "newNotification if...." + ": ");
                            // For Android 12 (API 31) and above
                            pendingIntent = PendingIntent.getBroadcast(context, (int) channelData.getUid(), broadIntent, PendingIntent.FLAG_MUTABLE);
                        } else {
                            // For Android versions below 12
                            pendingIntent = PendingIntent.getBroadcast(context, (int) channelData.getUid(), broadIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        }
                        if (pendingIntent!=null){
                            alarmManager.cancel(pendingIntent);
                        }



                        // Shown once the cancel step above has run.
                        Toast.makeText(context, "Reminder Removed Successfully", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public Void doInBackground(Void... voids) {
                        // Runs before onPostExecute, so the database row is already gone when the
                        // alarm is cancelled; the uid is passed as getUid returns it.
                        AppDatabase.getInstance(context).deleteReminderByUid(channelData.getUid());
                        return null;
                    }
                }.execute();
            }
        }


    }








}
