/*
 * Lists recently seen people and picks its data source from the type extra. If the caller passes
 * NotificationFragment's class name it reads the notification DAO; otherwise it reads the dating
 * message DAO and sets a different bar title. The list is loaded once in onInit and shown through
 * an inner adapter that reuses rows via a ViewHolder. A row tap opens the person's detail page in
 * notification mode or the dinner detail page otherwise, while tapping a row's head image always
 * opens the person's detail page.
 */
package com.peldatro.moran.activity.message;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldatro.moran.R;
import com.peldatro.moran.activity.dinnerlist.detail.DinnerDetailActivity;
import com.peldatro.moran.activity.personal.PersonalDetailActivity;
import com.peldatro.moran.base.images.ImageLoader;
import com.peldatro.moran.base.ui.BaseActivity;
import com.peldatro.moran.fragment.message.NotificationFragment;
import com.peldatro.moran.processor.model.MoNotificationModel;
import com.peldatro.moran.sqlite.DatingMessageInfoDao;
import com.peldatro.moran.sqlite.NotificationInfoDao;

import java.util.ArrayList;
import java.util.List;

public class RecentViewListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Intent key holding a caller's class name, compared against NotificationFragment's class name
     * to choose the mode.
     */
    public static final String EXTRA_KEY_TYPE = "EXTRA_KEY_TYPE";
    private static final String TAG = "DiscoveryListActivity";

    private final String BUTTON_TAG = "BUTTON_TAG_ID";

    private ListView mListViewList;
    /**
     * Replaced in onInit by the DAO result; the adapter and the click handler both index into it
     * by position.
     */
    private List<MoNotificationModel> moNotificationRecentList = new ArrayList<MoNotificationModel>();
    private UserListAdapter mListAdapter;
    private ImageLoader mHeadImageLoader;
    /**
     * Holds this activity, used to start activities and to build the adapter's inflater.
     */
    private Context context;
    private String type;


    @Override
    protected int getLayoutViewResID() {
        return R.layout.activity_message_recentlist;
    }

    @Override
    protected int getTitleResID() {
        return R.string.recent_view;
    }


    @Override
    protected void onInit() {
        super.onInit();

        type = getIntent().getStringExtra(EXTRA_KEY_TYPE);

        context = this;
        // One shared loader serves the head image of every row.
        mHeadImageLoader = new ImageLoader(this, R.drawable.tou_yaoyue_big);

        // The mode is decided here and again on each item click with the same comparison, so both
        // places must agree.
        if (type.equals(NotificationFragment.class.getName())) {
            moNotificationRecentList = NotificationInfoDao.getInstance(this).getRecNotificationList();

        } else {
            moNotificationRecentList = DatingMessageInfoDao.getInstance(this).getRecDatingMessageList();
            // Only the dating message mode overrides the bar title; notification mode keeps
            // recent_view.
            setBarTitle("最近回复的人");
        }

        // The adapter is set after the list is loaded, so the first draw already shows the data.
        mListViewList = (ListView) findViewById(R.id.lv_enrolllist);
        mListAdapter = new UserListAdapter();
        mListViewList.setAdapter(mListAdapter);
        mListViewList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Notification rows open the user's detail page by user id; other rows open the dinner
        // detail page keyed by the model's dating value.
        if (type.equals(NotificationFragment.class.getName())) {
            Intent intent = new Intent(context, PersonalDetailActivity.class);
            intent.putExtra("uid", moNotificationRecentList.get(position).getUserId());
            context.startActivity(intent);

        } else {
            Intent intent = new Intent(context, DinnerDetailActivity.class);
            intent.putExtra("EXTRA_DINNER_ID", moNotificationRecentList.get(position).getDating());
            context.startActivity(intent);
        }
    }


    class UserListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        UserListAdapter() {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Reads the outer list directly, so the count follows whichever list onInit assigned.
            return moNotificationRecentList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the model at that position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View _convertView = convertView;

            ViewHolder holder;
            // A new row caches its child views in a ViewHolder stored as the view tag; recycled
            // rows read that holder back instead of searching again.
            if (convertView == null) {
                _convertView = inflater.inflate(R.layout.item_discovery_list, parent, false);
                holder = new ViewHolder();
                holder.textViewUserName = (TextView) _convertView.findViewById(R.id.tv_username);
                holder.imageUserSex = (ImageView) _convertView.findViewById(R.id.iv_usersex);
                holder.imageUserHead = (ImageView) _convertView.findViewById(R.id.iv_black_head);
                holder.textViewDistance = (TextView) _convertView.findViewById(R.id.tv_distance);
                holder.textViewInterval = (TextView) _convertView.findViewById(R.id.tv_interval);
                holder.textViewRelationShip = (TextView) _convertView.findViewById(R.id.tv_relationship);
                holder.textViewSign = (TextView) _convertView.findViewById(R.id.tv_sign);

                _convertView.setTag(holder);

            } else {
                holder = (ViewHolder) _convertView.getTag();
            }

            final MoNotificationModel moNotificationModel = moNotificationRecentList.get(position);

            holder.textViewUserName.setText(moNotificationModel.getNickName());
            // Distance is always hidden in this list.
            holder.textViewDistance.setVisibility(View.GONE);

            // Sex value 1 shows the man icon; any other value shows the women icon.
            if (moNotificationModel.getUserSex() == 1) {
                holder.imageUserSex.setImageResource(R.drawable.man);

            } else {
                holder.imageUserSex.setImageResource(R.drawable.women);
            }
            mHeadImageLoader.get(moNotificationModel.getImageUrl(), holder.imageUserHead);
            // A new listener is set on each bind, so a recycled row opens the user now at this
            // position; the string user id is parsed to a long for the uid extra.
            holder.imageUserHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PersonalDetailActivity.class);
                    intent.putExtra("uid", Long.parseLong(moNotificationModel.getUserId()));
                    context.startActivity(intent);
                }
            });

            return _convertView;
        }
    }

    /**
     * Caches one row's child views so getView avoids repeated findViewById calls on recycled rows.
     */
    private static class ViewHolder {
        TextView textViewUserName;
        TextView textViewDistance, textViewInterval, textViewRelationShip, textViewSign;
        ImageView imageUserSex, imageUserHead;
    }

}
