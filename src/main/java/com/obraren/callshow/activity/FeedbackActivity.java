/*
 * Feedback form screen: the user types a description and a contact, and may attach gallery
 * pictures shown in a four-column grid. Submitting checks that there is text or a picture, and a
 * contact. It then resolves each picked Uri to a file path, uploads the images, and posts the
 * content, the contact and the uploaded image list to the feedback endpoint. The outcome is
 * handled on the main thread: success finishes the page, and failure leaves the form filled for
 * another try. The page view and clicks are reported to analytics under one shared page label.
 */
package com.obraren.callshow.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.annimon.stream.Optional;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.obraren.callshow.R;
import com.obraren.callshow.adapter.PictureAdapter;
import com.obraren.callshow.base.base.BaseActivity;
import com.obraren.callshow.base.base.BaseModel;
import com.obraren.callshow.base.util.statusbar.StatusBarHelper;
import com.obraren.callshow.base.util.HandlerUtil;
import com.obraren.callshow.util.FileUtil;
import com.obraren.callshow.util.LogUtil;
import com.obraren.callshow.util.RequestUtil;
import com.obraren.callshow.util.StatisticsUtil;
import com.obraren.callshow.view.CommonActionBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = FeedbackActivity.class.getSimpleName();

    @BindView(R.id.action_bar)
    CommonActionBar mActionBar;

    @BindView(R.id.edt_content)
    EditText mEdtContent;

    @BindView(R.id.rcy_pic)
    RecyclerView mRcyPic;

    @BindView(R.id.tv_submit)
    TextView mTvSubmit;

    @BindView(R.id.tv_length)
    TextView mTvLength;

    /**
     * Holds the picked picture Uris. It is seeded with a null entry in initListeners before any
     * picture is added.
     */
    private PictureAdapter pictureAdapter;
    @BindView(R.id.edt_contact)
    EditText mEdtContact;


    @Override
    public int getLayoutId() {
        return R.layout.activity_feed_back;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        StatusBarHelper.setLightStatusBar(this, false);
        initListeners();
        StatisticsUtil.trackPageView("\u53cd\u9988", "");
    }

    /**
     * Wires the grid, the adapter and all listeners. It must run before the user can submit,
     * because submitFeedback reads pictureAdapter.
     */
    private void initListeners() {
        initActionBar();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        mRcyPic.setLayoutManager(gridLayoutManager);
        pictureAdapter = new PictureAdapter(this);
        // The count test in submitFeedback starts from this entry. If the adapter counts every
        // added entry, one picked picture gives a getItemCount of 2.
        pictureAdapter.addPicture(null);
        mRcyPic.setAdapter(pictureAdapter);
        mTvSubmit.setOnClickListener(this);

        pictureAdapter.setOnAddClickListener(new PictureAdapter.OnAddClickListener() {
            @Override
            public void onAddClick() {
                StatisticsUtil.trackClick("\u53cd\u9988","\u6dfb\u52a0\u56fe\u7247","");
                pickImage();
            }
        });

        mEdtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null){
                    int length = s.length();
                    // Shows the current length over 500; for example, 37 typed characters show
                    // 37/500. The watcher only displays the count and does not cut the text.
                    mTvLength.setText(length + "/500");
                }
            }
        });

        mEdtContent.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                StatisticsUtil.trackClick("\u53cd\u9988","\u63cf\u8ff0","");
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        mEdtContact.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                StatisticsUtil.trackClick("\u53cd\u9988","\u8054\u7cfb\u65b9\u5f0f","");
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }


    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
        // onActivityResult reads the picked image Uri from the returned Intent's data.
        startActivityForResult(intent,0);
    }


    /**
     * 提交反馈
     */
    private void submitFeedback(){
        String content = mEdtContent.getText().toString();
        String contact = mEdtContact.getText().toString();

        // Sending needs either non-empty text or at least two adapter items, and then a non-empty
        // contact. Each missing part gets its own toast, and nothing is sent.
        if (!TextUtils.isEmpty(content) || pictureAdapter.getItemCount() >= 2){
            if (!TextUtils.isEmpty(contact)){
                showLoading();
                List<String> imgPathList = new ArrayList<>();
                // Each Uri goes through FileUtil.getPath, and only non-empty paths are kept, so a
                // picture that cannot be resolved is dropped without notice.
                List<Uri> uris = pictureAdapter.getPictures();
                 // 获取图片绝对路径
                for (Uri uri : uris){
                    String imgPath = FileUtil.getPath(uri, FeedbackActivity.this);
                    if (!TextUtils.isEmpty(imgPath)) {
                        imgPathList.add(imgPath);
                    }
                }
                // 上传图片并提交
                RequestUtil.uploadImages(imgPathList, uploadResult -> {
                    // Runs when the upload finishes. The Optional is passed on unchanged, so
                    // uploadFeedback decides how an empty result is sent.
                    uploadFeedback(content,contact, uploadResult);
                });
            }else {
                Toast.makeText(this, "\u8bf7\u8f93\u5165\u60a8\u7684\u8054\u7cfb\u65b9\u5f0f", Toast.LENGTH_SHORT).show();
            }
        }else {
            Toast.makeText(this, "\u8bf7\u8f93\u5165\u53cd\u9988\u5185\u5bb9", Toast.LENGTH_SHORT).show();
        }
    }



    /**
     *  上传反馈
     */
    private void uploadFeedback(String content, String contact, Optional<List<String>> uploadResult) {
        // An empty upload result becomes null, so the request then carries a null images value
        // rather than an empty list.
        List<String> imgs = uploadResult.orElse(null);
        // The first lambda fills the request map before sending, and the second receives the
        // parsed BaseModel outcome.
        RequestUtil.request("/callshow-account/api/user/feedback", BaseModel.class, map -> {
            fillFeedbackParams(content, imgs, contact, map);
        }, result -> {
            handleUploadResult(result);
        });
    }

    /**
     * 设置参数
     * @param content  反馈内容
     * @param imgs  反馈图片地址
     */
    private static void fillFeedbackParams(String content, List<String> imgs, String contact, Map<String, Object> params) {
        params.put("content", content);
        params.put("images", imgs);
        params.put("contact", contact);
    }

    /**
     * The request callback's outcome, which may be empty or null, is handled inside a Runnable
     * posted through HandlerUtil, so the toast and finish run on the main thread.
     */
    private void handleUploadResult(Optional<BaseModel> result) {
        HandlerUtil.postToMain(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                // A null or empty (failed request) result counts as a failure. Only a success
                // finishes the page; a failure keeps the form filled so it can be sent again.
                if (result != null && !result.mapToBoolean(BaseModel::isFailure).orElse(true)) {
                    Toast.makeText(FeedbackActivity.this, "\u53cd\u9988\u6210\u529f", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(FeedbackActivity.this, "\u63d0\u4ea4\u5931\u8d25", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initActionBar() {
        mActionBar.setTitle("\u53cd\u9988");
        mActionBar.setBackButtonOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned Intent with a non-null Uri is added to the grid; the request and result
        // codes are not examined.
        if (data != null) {
            Uri picUri = data.getData();
            if (null != picUri) {
                LogUtil.log(TAG,"pic = " + picUri.getPath());
                pictureAdapter.addPicture(picUri);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // exitPage records the back event before finishing, so hardware back and the action bar
        // back button report the same click.
        exitPage();
    }


    private void exitPage() {
        StatisticsUtil.trackClick("\u53cd\u9988","\u8fd4\u56de","");
        finish();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Handles the action bar back button and the submit button. The SDK click tracking at the
        // end runs for every view, including unmatched ids.
        switch (view.getId()) {

            case R.id.iv_back:
                exitPage();
                break;

            case R.id.tv_submit:
                StatisticsUtil.trackClick("\u53cd\u9988","\u63d0\u4ea4","");
                submitFeedback();

                break;

            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
