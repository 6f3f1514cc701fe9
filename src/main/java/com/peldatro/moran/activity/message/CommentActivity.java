/*
 * Lets the user rate another user, whose id arrives as a long intent extra, and sends that rating
 * to the server. Two radio groups record an invite outcome and whether the person matches their
 * photo. A grid of tag items allows up to three picks, kept in one list shared by every tag, and
 * the like image toggles a flag. On confirm, these values are packed into one evaluate request.
 * Its listener turns the outcome into a message for a handler, which shows a toast and closes the
 * screen on success.
 */
package com.peldatro.moran.activity.message;

import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayout;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldatro.moran.R;
import com.peldatro.moran.auth.AuthManager;
import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.ui.BaseActivity;
import com.peldatro.moran.base.ui.RadioGroup;
import com.peldatro.moran.processor.IMoSimpleRequestListener;
import com.peldatro.moran.processor.dating.evaluate.MoEvaluateDatingProcessor;
import com.peldatro.moran.processor.dating.evaluate.MoEvaluateInputInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 评价用户页面
 */
public class CommentActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "CommentActivity";

    /**
     * Intent key for the rated user's id; a missing extra leaves mUid at 0.
     */
    public static final String EXTRA_USERID = "extra_userid";

    /**
     * Cap on selected tags, used for the list capacity, the add check in TagData and the remaining
     * count shown in the header.
     */
    private static final int MAX_TAG_COUNT = 3;

    private long mUid = 0;

    /**
     * Sent as broke: 0 for fuyue (the initial choice), 1 for shuangyue, 2 for cancel.
     */
    private int mInviteCommentIndex;    //应约情况
    /**
     * Sent as real_image: starts at 1 for real and is set to 0 for unreal.
     */
    private int mHeadCommentIndex = 1;  //本人与照片是否相符

    private String mInviteComment, mHeadComment;

    private RadioGroup mRadioGroupInvite, mRadioGroupHead;

    /**
     * Toggled by the like image and sent as touched, 1 when set and 0 otherwise.
     */
    private boolean mIsMoved;

    private ImageView mImageViewLike;

    /**
     * Message codes for mHandler; the request listener picks exactly one per outcome.
     */
    private final int HANDLER_MESSAE_COMMENT_COMPLETE_SUCCESS = 1,
            HANDLER_MESSAE_COMMENT_COMPLETE_FAIL = 0,
            HANDLER_MESSAE_COMMENT_COMPLETE_FAIL_INBLACKLIST = 2;

    @Override
    protected int getLayoutViewResID() {
        return R.layout.activity_comment;
    }

    @Override
    protected int getTitleResID() {
        return R.string.title_comment;
    }

    @Override
    protected void initUI() {
        super.initUI();

        TextView tv = (TextView) this.findViewById(R.id.tv_tag);
        // The header shows how many tags can still be picked, at first the full MAX_TAG_COUNT, in
        // red via the font tag that Html.fromHtml turns into a span.
        String tag = getResources().getString(R.string.comment_impression, "<font color='red'>" + MAX_TAG_COUNT + "</font>");
        tv.setText(Html.fromHtml(tag));

        GridLayout gvInterest = (GridLayout) this.findViewById(R.id.gv_interest);
        initGridView(gvInterest, R.array.comment_tag, R.array.comment_color);

        mRadioGroupInvite = (RadioGroup) this.findViewById(R.id.radiogroup_invite_comment);
        mRadioGroupHead = (RadioGroup) this.findViewById(R.id.radiogroup_head_comment);

        mImageViewLike = (ImageView) this.findViewById(R.id.iv_like);
        mImageViewLike.setOnClickListener(this);

        this.findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    @Override
    protected void onInit() {
        super.onInit();
        // The radio groups used below are bound in initUI, so initUI must have run before this
        // method or those fields are still null.
        mUid = getIntent().getLongExtra(EXTRA_USERID, 0);

        // These defaults match the initial index values, fuyue for 0 and real for 1.
        mInviteComment = getResources().getString(R.string.comment_invite_fuyue);
        mHeadComment = getResources().getString(R.string.comment_head_real);

        mRadioGroupInvite.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case sets both the display string and the index sent to the server; an
                // unknown id changes neither.
                switch (checkedId){
                    case R.id.radio_invite_fuyue:
                        mInviteComment = getResources().getString(R.string.comment_invite_fuyue);
                        mInviteCommentIndex = 0;
                        break;
                    case R.id.radio_invite_shuangyue:
                        mInviteComment = getResources().getString(R.string.comment_invite_shuangyue);
                        mInviteCommentIndex = 1;
                        break;
                    case R.id.radio_invite_cancel:
                        mInviteComment = getResources().getString(R.string.comment_invite_cancel);
                        mInviteCommentIndex = 2;
                        break;
                }
            }
        });

        mRadioGroupHead.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_head_real:
                        mHeadComment = getResources().getString(R.string.comment_head_real);
                        mHeadCommentIndex = 1;
                        break;
                    case R.id.radio_head_unreal:
                        mHeadComment = getResources().getString(R.string.comment_head_unreal);
                        mHeadCommentIndex = 0;
                        break;
                }
            }
        });
    }

    /**
     * Example: with two tags picked the header shows 3 - 2 = 1. Called after every tag click,
     * including a refused fourth pick, so the count is always redrawn.
     */
    private void updateSelectionCount() {
        TextView tv = (TextView) this.findViewById(R.id.tv_tag);
        String tag = getResources().getString(R.string.comment_impression, "<font color='red'>"
                + (MAX_TAG_COUNT - mSelectedTag.size()) + "</font>");
        tv.setText(Html.fromHtml(tag));
    }

    /**
     * Shared by reference with every TagData, which adds or removes itself; insertion order is the
     * order the tag names are sent.
     */
    private ArrayList<TagData> mSelectedTag = new ArrayList<>(MAX_TAG_COUNT);

    private void initGridView(GridLayout gridView, int arrayResID, int colorResID) {

        // Five items per row, with rows added as items are added.
        gridView.setColumnCount(5);

        String[] array = getResources().getStringArray(arrayResID);

        if (array.length > 0) {
            // Colors are read by the same index as the tag names; an index past the end of the
            // color array falls back to fav_color_1.
            TypedArray typedArray = getResources().obtainTypedArray(colorResID);
            LayoutInflater inflate = LayoutInflater.from(this);

            for (int i = 0; i < array.length; ++i) {
                // Inflated without a parent, so GridLayout supplies default layout params when the
                // item is added.
                ViewGroup item =  (ViewGroup) inflate.inflate(R.layout.checkable_item1_register3 , null);
                ImageView check = (ImageView) item.findViewById(R.id.tv_info_item_checked);
                TextView tv = (TextView) item.findViewById(R.id.tv_info_item_name);
                int resID = typedArray.getResourceId(i, R.drawable.fav_color_1);
                TagData data = new TagData(mSelectedTag, item, tv, check);
                data.mItemName = array[i];
                data.mColorResID = resID;
                tv.setText(array[i]);
                tv.setBackgroundResource(resID);
                gridView.addView(item);
            }
            // The TypedArray must be recycled once the loop is done with it.
            typedArray.recycle();
        }else{
            // With no tag names the grid stays empty and only an error is logged.
            Logger.e(TAG, "initGridView: array.length == 0");
        }
    }

    /**
     * One selectable tag: it owns its views, tracks its own checked state and keeps its membership
     * in the shared selected list in step with that state.
     */
    class TagData implements View.OnClickListener {
        private ArrayList<TagData> mSelectedTag;
        private ViewGroup mItem;
        private TextView mTextView;
        private ImageView mCheckView;
        private String mItemName;
        private int mColorResID;
        private boolean mChecked;

        TagData(ArrayList<TagData> mContainer, ViewGroup item, TextView tv, ImageView check) {
            this.mSelectedTag = mContainer;
            this.mItem = item;
            mTextView = tv;
            mCheckView = check;

            // Both the whole item and its label toggle the tag, so a tap on either has the same
            // effect.
            mItem.setOnClickListener(this);
            mTextView.setOnClickListener(this);
        }

        public String getItemName() {
            return mItemName;
        }

        public int getColorID() {
            return mColorResID;
        }

        @Override
        public void onClick(View v) {

            // The flag is flipped first and reverted if the add is refused, so after each click
            // mChecked matches whether this tag is in the list.
            mChecked = !mChecked;

            if (mChecked) {
                // Example: with three tags already chosen, a fourth tap flips mChecked to true, 3
                // < 3 fails, the flag goes back to false and the check mark stays hidden.
                if (mSelectedTag.size() < MAX_TAG_COUNT) {
                    mSelectedTag.add(this);
                    mCheckView.setVisibility(mChecked ? View.VISIBLE : View.INVISIBLE);
                } else {
                    // limit reached: the tag stays unselected
                    mChecked = false;
                }

            } else {
                // The mark is hidden only when this tag was actually in the list.
                if (mSelectedTag.remove(this)) {
                    mCheckView.setVisibility(mChecked ? View.VISIBLE : View.INVISIBLE);
                    Logger.d(TAG, "mSelectedTag.size=" + mSelectedTag.size());
                }
            }
            updateSelectionCount();
        }
    }

    /**
     * Maps the selected tags to their names in selection order; gives an empty list when none are
     * chosen.
     */
    public List<String> getSelectedTag() {

        List<String> tags = new ArrayList<>();
        for (TagData data : mSelectedTag) {
            tags.add(data.getItemName());
        }
        return tags;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.iv_like:
                // The two drawables only mirror the toggled state; the flag itself is what
                // sendComment reads.
                mIsMoved = !mIsMoved;
                if (mIsMoved)
                    mImageViewLike.setImageResource(R.drawable.xindong);
                else
                    mImageViewLike.setImageResource(R.drawable.xindong1);
                break;
            case R.id.btn_confirm:
                sendComment();
                break;
        }
    }

    private void sendComment() {

        // The session id is taken from the current auth info and travels with the request.
        String sid = AuthManager.get().getAuthInfo().getSessionId();
        MoEvaluateInputInfo info = new MoEvaluateInputInfo();
        // Mapping: invite index to broke, head index to real_image, like flag to touched, selected
        // tag names to tags, and the target id to uid.
        info.setBroke(mInviteCommentIndex);
        info.setReal_image(mHeadCommentIndex);
        info.setTouched(mIsMoved ? 1 : 0);
        info.setTags(getSelectedTag());
        info.setUid(mUid);
        MoEvaluateDatingProcessor processor = new MoEvaluateDatingProcessor(getApplicationContext(),
                listener, sid, info);

        // The outcome reaches the listener field below rather than this method.
        processor.process();

    }

    /**
     * Created while the activity is constructed on the main thread, so messages are handled there;
     * toasts and finish run on the UI thread whichever thread calls the listener.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case HANDLER_MESSAE_COMMENT_COMPLETE_FAIL:
                    Toast.makeText(CommentActivity.this, "评价失败", Toast.LENGTH_LONG).show();
                    break;
                case HANDLER_MESSAE_COMMENT_COMPLETE_SUCCESS:
                    Toast.makeText(CommentActivity.this, "评价成功", Toast.LENGTH_LONG).show();
                    // Only success closes the screen; both failure cases leave it open so the user
                    // can send again.
                    finish();
                    break;
                case HANDLER_MESSAE_COMMENT_COMPLETE_FAIL_INBLACKLIST:
                    Toast.makeText(CommentActivity.this, "评价失败，您已被对方拉黑", Toast.LENGTH_LONG).show();
                    break;
            }
            // Returning false lets the Handler fall back to its own handleMessage, which does
            // nothing here.
            return false;
        }
    });

    IMoSimpleRequestListener listener =  new IMoSimpleRequestListener() {
        @Override
        public void onSuccess() {
            mHandler.sendEmptyMessage(HANDLER_MESSAE_COMMENT_COMPLETE_SUCCESS);
        }

        @Override
        public void onFailed(int errorCode, String errorMessage) {
            // Error code 413 selects the blacklist message; any other code gets the generic
            // failure message.
            if (errorCode == 413)
                mHandler.sendEmptyMessage(HANDLER_MESSAE_COMMENT_COMPLETE_FAIL_INBLACKLIST);
            else
                mHandler.sendEmptyMessage(HANDLER_MESSAE_COMMENT_COMPLETE_FAIL);
        }
    };
}
