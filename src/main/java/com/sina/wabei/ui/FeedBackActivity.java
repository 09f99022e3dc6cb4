/*
 * Runs a feedback conversation screen: it loads pages of past messages with the "feed_back_list"
 * request, sends new text or picture messages with "feed_back", and opens tapped images in
 * WebImageActivity. Pull-to-refresh loads the next page and puts it before the messages already
 * shown, while a sent message is appended at the end. mFeedBackMessageList backs the adapter and
 * is shared by both paths, so onCreate builds the list and adapter before the first load starts.
 */
package com.sina.wabei.ui;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.sina.wabei.App;
import com.sina.wabei.R;
import com.sina.wabei.list.AdapterItem;
import com.sina.wabei.list.FeedBackAdapterItem;
import com.sina.wabei.list.HeaderFooterAdapter;
import com.sina.wabei.model.FeedBackMessage;
import com.sina.wabei.rxhttp.RequestHelper2;
import com.sina.wabei.util.ImageFileUtils;
import com.sina.wabei.util.JsonUtils;
import com.sina.wabei.util.PromptUtils;
import com.sina.wabei.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;

@TitleBarActivity.ToolBar(title = R.string.feed_back)
public class FeedBackActivity extends TitleBarActivity implements SwipeRefreshLayout.OnRefreshListener, FeedBackAdapterItem.OnThumbClickListener {
    private static final int PHOTO_REQUEST_GALLERY = 1;
    private static final int FEED_BACK_ITEM = 2;

    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.et_message_editor)
    EditText mEditor;
    @BindView(R.id.tv_message_send)
    TextView mTextSend;
    @BindView(R.id.swiperefreshlayout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    private ArrayList<FeedBackMessage> mFeedBackMessageList;
    private ArrayList<String> mImageUrls;
    private HeaderFooterAdapter<FeedBackMessage> adapter;
    private Unbinder unbinder;
    /**
     * Pages loaded so far; a load asks for currentPage + 1, and only a successful answer raises
     * it, so a failed page is asked for again.
     */
    private int currentPage = 0;
    /**
     * Path of the picked image, cleared before each pick and set again in onActivityResult.
     */
    private String mPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        unbinder=ButterKnife.bind(this);
        mEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Send is enabled only for more than two characters: "ok" keeps it off and "yes"
                // turns it on.
                mTextSend.setEnabled(s.length() > 2);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mImageUrls=new ArrayList<>();
        setupSwipeRefreshLayout();
        setupRecyclerView();
        // setupRecyclerView must run before this, since the load callback adds to the list and
        // adapter it creates.
        addFeedBackMessages();
        updateReadStatus();
        test();
    }

    private  void test(){
    }

    private void updateReadStatus(){
        // Sends the "update_feedback_read_status" request; its answer is ignored.
        RequestHelper2.requestObject(this, "update_feedback_read_status", entity -> {
        });
    }

    private void setupRecyclerView() {
        mFeedBackMessageList = new ArrayList<>();
        adapter = new HeaderFooterAdapter<FeedBackMessage>(this, mFeedBackMessageList) {

            @Override
            public AdapterItem<FeedBackMessage> createAdapterItem() {
                FeedBackAdapterItem item = new FeedBackAdapterItem();
                // Each row item reports image taps to thumbClick.
                item.setThumbListener(FeedBackActivity.this);
                return item;
            }

            @Override
            public int createViewType(int position, FeedBackMessage feedBackMessage) {
                // View type 0 when is_admin is 1, and 1 for any other value.
                return feedBackMessage.is_admin == 1 ? 0 : 1;
            }
        };

        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(adapter);
    }



    private void setupSwipeRefreshLayout() {
        mSwipeRefreshLayout.setColorSchemeResources(R.color.red, R.color.yellow, R.color.blue);
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    @OnClick(R.id.tv_message_send)
    public void mMessageSend() {
       submit(mEditor.getText().toString());
    }

    @OnClick(R.id.iv_feedback_add)
    public void openAlbum() {
        mPath = null;
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        // Limits the picker to images; the result comes back to onActivityResult under
        // PHOTO_REQUEST_GALLERY.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }


    private void addFeedBackMessages() {
        showIndeterminate(true);
        RequestHelper2.requestList(this, "feed_back_list", FeedBackMessage.class,
                (entity, flag) -> {
                    showIndeterminate(false);
                    // Each loaded page goes in at index 0, before the messages already shown.
                    mFeedBackMessageList.addAll(0, entity);
                    adapter.notifyDataSetChanged();
                    if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    // Only the first page scrolls to the last item, so the screen opens at the end
                    // of the conversation; later pages do not scroll.
                    if (currentPage == 0) {
                        mRecyclerView.scrollToPosition(adapter.getItemCount() - 1);
                    }
                    // Example: the first load asks for page 1 and leaves currentPage at 1, so the
                    // next refresh asks for page 2.
                    currentPage++;
                },
                (flag, error) -> {
                    showIndeterminate(false);
                    if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    // Code 200001 shows the load_end message in fv_frame, -1 offers a retry that
                    // repeats this load, and any other code only stops the spinners.
                    if (200001==error.errorCode){
                        PromptUtils.showMessage(FeedBackActivity.this, App.getStr(R.string.load_end),R.id.fv_frame);
                    }
                    if (-1==error.errorCode){
                        PromptUtils.showRetryDialog(FeedBackActivity.this, (dialog, which) -> addFeedBackMessages());
                    }
                }, new Object[]{currentPage + 1});
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to the gallery request when data is returned; a path that cannot be resolved
        // shows invalid_image instead of sending.
        if (PHOTO_REQUEST_GALLERY == requestCode && data != null) {
            mPath = ImageFileUtils.getRealPathFromUri(data.getData());
            if (!TextUtils.isEmpty(mPath)) {

                // A null content makes submit send this file as a picture message.
                submit(null, new File(mPath));
            } else {
                ToastUtils.showToastRes(R.string.invalid_image);
            }
        }

    }

    /**
     * Posts one feedback message; content holds its text, and an empty content means a picture
     * message, which leaves a draft in the editor alone. The request runs inside App.userAction.
     */
    private void submit(String content, File... file) {
        showIndeterminate(true);
        // Example: submit("hi") sends type "text" with no file, while submit(null, file) sends
        // "picture" with the file.
        String type = !TextUtils.isEmpty(content) ? "text" : "picture";

        App.userAction(info -> RequestHelper2.requestObject("feed_back", entity -> {
            showIndeterminate(false);
            // The reply carries the stored message in params "items", which is appended at the end
            // of the list.
            FeedBackMessage mes = JsonUtils.fromJson(entity.params.get("items"), FeedBackMessage.class);

            mFeedBackMessageList.add(mes);
            adapter.notifyDataSetChanged();
            if (!TextUtils.isEmpty(content)) {
                mEditor.setText("");
            }
            mRecyclerView.scrollToPosition(adapter.getItemCount() - 1);

        }, (flag, error) -> {
            showIndeterminate(false);
            // Code -1 offers a retry dialog; any other code shows feedback_fail.
            switch (error.errorCode) {
                case -1:
                    PromptUtils.showRetryDialog(FeedBackActivity.this, (dialog, which) -> {
                        // The retry resends the same text or picture.
                        submit(content,file);
                    });
                    break;
                default:
                ToastUtils.showToastOnUiThread(App.getStr(R.string.feedback_fail));
                    break;
            }
        }, file, new Object[]{type, content}));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Each pull loads one more page through the same path as the first load.
        addFeedBackMessages();
    }

    @Override
    public void thumbClick(String url) {
        // Rebuilds the URL list from every image message in list order and finds where url sits in
        // it; if several match the last wins, and with no match position stays -1. Example: [text,
        // image A, text, image B] with B tapped gives urls [A, B] and position 1.
        mImageUrls.clear();

        int index  = -1, position = -1;
        for (FeedBackMessage message : mFeedBackMessageList) {
            if (message.is_image == 1) {
                mImageUrls.add(message.content);
                index ++;
                if(url.equals(message.content)){
                    position = index;
                }
            }
        }

        Intent intent = new Intent(this, WebImageActivity.class);
        intent.putExtra("urls", mImageUrls.toArray(new String[mImageUrls.size()]));
        intent.putExtra("position", position);
        intent.putExtra("show", false);
        startActivity(intent);
    }


}
