/*
 * Feeds a RecyclerView of cards that merges two lists into one sequence: every alarm event first,
 * then every followed user. Because getItemViewType returns the position, each ViewHolder belongs
 * to a single position, so its text and click handlers are set once in its constructor. An
 * attached scroll listener enlarges and shakes the first fully visible card and shrinks its two
 * neighbours. Tapping a card's live area sets the dialog's logged flag, logs an event, dismisses
 * the dialog and opens LiveTrackActivity with the chosen item.
 */
package com.bralenia.panikbutton.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.dialogs.AlertExistDialogActivity;
import com.bralenia.panikbutton.main.live.LiveTrackActivity;
import com.bralenia.panikbutton.network.model.AlarmEvent;
import com.bralenia.panikbutton.network.model.FollowUser;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class AlertExistRecyclerViewAdapter extends RecyclerView.Adapter<AlertExistRecyclerViewAdapter.ViewHolder> {

    /**
     * Alarms take positions 0 to alarms.size()-1, and followed users take the positions after them
     * at index position - alarms.size(). With 2 alarms and 3 followed users, position 3 maps to
     * followUsers.get(1).
     */
    private ArrayList<AlarmEvent> alarms;
    private ArrayList<FollowUser> followUsers;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private Context mContext;
    private AlertExistDialogActivity dialogActivity;
    private int positionFirst = -1;
    /**
     * Card width in pixels, set on every inflated row in onCreateViewHolder.
     */
    private int width = 0;

    public AlertExistRecyclerViewAdapter(Context context, ArrayList<AlarmEvent> alarms, ArrayList<FollowUser> followUsers, int width, AlertExistDialogActivity dialogActivity) {
        this.mInflater = LayoutInflater.from(context);
        this.dialogActivity = dialogActivity;
        this.alarms = alarms;
        this.followUsers = followUsers;
        this.width = width;
        this.mContext = context;
    }

    // a single card is drawn a little wider
    @Override
    public AlertExistRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_alert_exist, parent, false);
        // With exactly one item in total the card gets 100 extra pixels, so a width of 600 yields
        // 700.
        if((alarms.size() + followUsers.size()) == 1){
            view.getLayoutParams().width = this.width + 100;
        }
        else{
            view.getLayoutParams().width = this.width;
        }
        view.requestLayout();

        // The viewType passed in is the position, because getItemViewType returns its argument.
        return new ViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(final AlertExistRecyclerViewAdapter.ViewHolder holder, final int position) {

        // Content is not rebound here. setUI already ran in the holder's constructor, and a holder
        // is only reused for its own view type, which is the same position.
        holder.shakeUI();

    }

    // enlarges and shakes the first fully visible card, shrinks its neighbours
    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager objRecyclerViewLayoutManager = recyclerView.getLayoutManager();

        if (objRecyclerViewLayoutManager instanceof LinearLayoutManager) {
            final LinearLayoutManager llm = (LinearLayoutManager) objRecyclerViewLayoutManager;

            // The listener is added only if items exist at attach time, so an adapter attached
            // while both lists are empty never gets the resize and shake effect.
            if ((this.getItemCount()) > 0) {
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                    }

                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);


                        // This returns -1 when no card is fully visible, and then nothing is
                        // resized.
                        int pos = llm.findFirstCompletelyVisibleItemPosition();
                        if (pos > -1) {

                            // The focused card and its inner shakeLL are both 550 high. Neighbours
                            // keep an outer height of 550 but an inner height of 500, so only the
                            // inner block shrinks while the row height stays steady.
                            View viewS = llm.findViewByPosition(pos);
                            LinearLayout linearLayout = viewS.findViewById(R.id.shakeLL);
                            viewS.getLayoutParams().height = 550;
                            linearLayout.getLayoutParams().height = 550;
                            linearLayout.requestLayout();
                            viewS.requestLayout();
                            Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
                            linearLayout.startAnimation(shake);

                            // Only the direct neighbours are reset, and findViewByPosition returns
                            // null for positions that are not laid out, such as the one before
                            // position 0.
                            int front = pos - 1;
                            View viewF = llm.findViewByPosition(front);
                            if (viewF != null) {
                                LinearLayout linearLayoutF = viewF.findViewById(R.id.shakeLL);

                                linearLayoutF.getLayoutParams().height = 500;
                                linearLayoutF.clearAnimation();
                                linearLayoutF.requestLayout();

                                viewF.getLayoutParams().height = 550;
                                viewF.requestLayout();
                            }
                            int back = pos + 1;
                            View viewB = llm.findViewByPosition(back);
                            if (viewB != null) {
                                LinearLayout linearLayoutB = viewB.findViewById(R.id.shakeLL);

                                linearLayoutB.getLayoutParams().height = 500;
                                linearLayoutB.clearAnimation();
                                linearLayoutB.requestLayout();

                                viewB.getLayoutParams().height = 550;
                                viewB.requestLayout();
                            }
                        }
                    }
                });
            }
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        // The total is the sum of both lists, matching the index mapping used by the ViewHolder.
        return alarms.size() + followUsers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, which keeps a holder tied to one position.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View innerView;
        private TextView nameTV, timeTV;
        private int position;

        /**
         * The position argument is the viewType from onCreateViewHolder, which equals the adapter
         * position.
         */
        ViewHolder(final View itemView, int position) {
            super(itemView);
            this.position = position;
            innerView = itemView;

            itemView.setOnClickListener(this);
            setUI();

        }

        @Override
        public void onClick(View view) {
        }

        /**
         * The logged flag is set before logging and dismissing. The event name and the intent
         * extra key ("alarmEvent" or "followUser") depend on which list the position falls in, and
         * the item is passed as Serializable.
         */
        private void goLive() {
            if (position < alarms.size()) {
                dialogActivity.logged = true;
                dialogActivity.logFirebase("alarm_ani_canli_lokasyonu_gor");
                dialogActivity.dismiss();

                Intent intent = new Intent(mContext, LiveTrackActivity.class);
                intent.putExtra("alarmEvent", (Serializable) alarms.get(this.position));
                mContext.startActivity(intent);
            } else {
                dialogActivity.logged = true;
                dialogActivity.logFirebase("takip_ani_canli_lokasyonu_gor");
                dialogActivity.dismiss();
                Intent intent = new Intent(mContext, LiveTrackActivity.class);
                intent.putExtra("followUser", (Serializable) followUsers.get(this.position - alarms.size()));
                mContext.startActivity(intent);
            }
        }

        private void setUI() {

            shakeUI();
            // closeBtn is null-checked, but goToLiveLL, nameTV and timeTV are used directly, so
            // the row layout must contain them.
            ImageButton closeBtn = this.innerView.findViewById(R.id.closeBtn);

            if (closeBtn != null) {
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogActivity.dismiss();
                    }
                });
            }

            RelativeLayout goToLiveLL = this.innerView.findViewById(R.id.goToLiveLL);
            goToLiveLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goLive();
                }
            });

            nameTV = this.innerView.findViewById(R.id.nameTV);
            if (position < alarms.size())
                nameTV.setText(alarms.get(position).getUserName());
            else
                nameTV.setText(followUsers.get(position - alarms.size()).FollowingName);
            timeTV = this.innerView.findViewById(R.id.timeTV);
            // elapsed time as days, hours and minutes; empty if the date can't be read
            String minText = "az önce";
            try {
                if (position < alarms.size() && alarms.get(position).getStartDate() != null) {
                    String recordDate = alarms.get(position).getStartDate();
                    Date now = new Date();
                    // The date is parsed in the device's default time zone, and a string in
                    // another format throws and falls into the catch.
                    SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                    Date alarmStartDate = format.parse(recordDate);

                    long diffInMilis = now.getTime() - alarmStartDate.getTime();
                    // The conversion truncates to whole minutes, so 59 seconds gives 0 and keeps
                    // the default text.
                    long diff = TimeUnit.MINUTES.convert(diffInMilis, TimeUnit.MILLISECONDS);

                    if (diff > 0) {
                        minText = "";
                        // 1505 minutes gives 1 day with 65 left over, then 1 hour with 5 left
                        // over, which reads "1 gün 1 saat 5 dk önce". Zero parts are left out, so
                        // 60 minutes reads "1 saat önce".
                        long days = diff / 1440;
                        minText += days > 0 ? days + " gün " : "";
                        diff = diff - days * 1440;

                        long hours = diff / 60;
                        minText += hours > 0 ? hours + " saat " : "";
                        diff = diff - hours * 60;

                        minText += diff > 0 ? diff + " dk " : "";
                        minText += "önce";
                    }
                } else if (position >= alarms.size()) {
                    if (followUsers.get(position - alarms.size()).RecordDate != null) {
                        String recordDate = followUsers.get(position - alarms.size()).RecordDate;
                        Date now = new Date();
                        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                        Date alarmStartDate = format.parse(recordDate);

                        long diffInMilis = now.getTime() - alarmStartDate.getTime();
                        long diff = TimeUnit.MINUTES.convert(diffInMilis, TimeUnit.MILLISECONDS);

                        if (diff > 0) {
                            minText = "";
                            long days = diff / 1440;
                            minText += days > 0 ? days + " gün " : "";
                            diff = diff - days * 1440;

                            long hours = diff / 60;
                            minText += hours > 0 ? hours + " saat " : "";
                            diff = diff - hours * 60;

                            minText += diff > 0 ? diff + " dk " : "";
                            minText += "önce";
                        }
                    }
                }
            } catch (Exception ignored) {
                minText = "";
            }
            timeTV.setText(minText);
        }

        public void shakeUI() {
        }
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
