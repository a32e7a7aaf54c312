/*
 * Lets the user pick up to nine photos, write some text and submit both as a travel entry.
 * onCreate fills selImageList from the launching intent, and the grid adapter shows that same
 * list. Picker and preview results are merged back into it. On submit, paths starting with "http"
 * are kept as URLs in httpUrl and the rest are uploaded as files. When the UpLoadImagesEvent
 * arrives, old and new URLs are joined with ";" and sent with the text to create the entry.
 * TravelCreateTravelEvent then reports the outcome, and on success the new ids go back to the
 * caller.
 */
package com.dralatro.parenjoy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.cylanor.wximagepicker.ImagePickerAdapter;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.bean.event.TravelCreateTravelEvent;
import com.dralatro.parenjoy.bean.event.UpLoadImagesEvent;
import com.dralatro.parenjoy.service.BusinessManager;
import com.dralatro.parenjoy.utils.AppContext;
import com.dralatro.parenjoy.utils.STContext;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 发图文
 */
public class SendPicActivity extends TitleBaseFragmentActivity implements ImagePickerAdapter.OnRecyclerViewItemClickListener {

    private int maxImgCount = 9;               //允许选择图片最大数
    private RecyclerView recylerView;
    private EditText et_picText;
    private ImagePickerAdapter adapter;
    /**
     * A trailing entry whose path is "default_add" stands for the add tile, not a photo;
     * onRight3ButtonClick, onItemClick and onActivityResult all rely on that marker.
     */
    private ArrayList<ImageItem> selImageList; //当前选择的所有图片
    /**
     * Filled from intent extras in onCreate and sent unchanged with each create request; deviceId
     * is also echoed back in the result intent.
     */
    private String travelId, gpsId, deviceId, content, type;
    /**
     * URLs of photos already hosted, rebuilt on every submit and read later by the upload handler,
     * so a submit must come before any UpLoadImagesEvent this screen handles.
     */
    private ArrayList<String> httpUrl;

    /**
     * Code 0 only reports failure. Code 1 builds the URL string and starts the create request,
     * opening a new progress dialog because the upload's dialog was just closed.
     */
    public void onEventMainThread(UpLoadImagesEvent event) {
        closeRoundProcessDialog();
        switch (event.code) {
            case 0:
                AppContext.getInst().showToast("失败");
                break;
            case 1:
                List<String> urlList = event.urlList;
                String url="";
                String content=et_picText.getText().toString();

                for (int i = 0; i < httpUrl.size(); i++) {
                    if (i == 0) {
                        url = httpUrl.get(i);
                    } else if (i > 0) {
                        url = url + ";" + httpUrl.get(i);
                    }
                }

                // With hosted URLs, every uploaded URL is appended after a separator, so ["a","b"]
                // plus ["c"] gives "a;b;c". Without them, the first uploaded URL starts the
                // string, so ["c","d"] gives "c;d".
                if (httpUrl.size()>0) {
                    for (int i = 0; i < urlList.size(); i++) {
                        url = url + ";" + urlList.get(i);
                    }
                }else{
                    for (int i = 0; i < urlList.size(); i++) {
                        if (i == 0) {
                            url = urlList.get(i);
                        } else if (httpUrl.size()>0||i > 0) {
                            url = url + ";" + urlList.get(i);
                        }
                    }
                }

                if (content==null){
                    content="";
                }

                showRoundProcessDialog(SendPicActivity.this, false);
                // Type "1" sends the device id with an empty user id. Any other type sends an
                // empty device id and the logged-in user's id. onRight3ButtonClick makes the same
                // split.
                if (type.equals("1")) {
                    BusinessManager.getInst().sendtravel_createTravel(travelId, gpsId, deviceId, "", url, content);
                } else {
                    BusinessManager.getInst().sendtravel_createTravel(travelId, gpsId, "", STContext.getInst().getUser().getUserId(), url, content);
                }
                break;

        }
    }


    /**
     * Code "1" returns travelId, gpsId and coverUrl from the reply, plus this screen's deviceId,
     * with RESULT_OK and closes the screen. "0", "-1" and "-2" only show a message and leave the
     * screen open; any other code just closes the dialog.
     */
    public void onEventMainThread(TravelCreateTravelEvent travelEvent) {
        closeRoundProcessDialog();
        switch (travelEvent.code) {
            case "0":
                AppContext.getInst().showToast("上传失败");
                break;
            case "1":
                AppContext.getInst().showToast("上传成功");
                Intent intent = new Intent();
                intent.putExtra("travelId", travelEvent.travelId);
                intent.putExtra("gpsId", travelEvent.gpsId);
                intent.putExtra("coverUrl", travelEvent.coverUrl);
                intent.putExtra("deviceId", deviceId);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case "-1":
                AppContext.getInst().showToast("用户不存在");
                break;
            case "-2":
                AppContext.getInst().showToast("设备不存在");
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_pic);
        initActionBar(getWindow().getDecorView(), "", R.drawable.default_btn_back_style, -1, -1, R.string.pic_OK);
        EventBus.getDefault().register(this);
        // Must run before the extras block below, which writes into et_picText, selImageList and
        // adapter.
        initWidget();
        type = getIntent().getExtras().getString("type");

        // Runs unless the "images" extra is exactly an empty string. A missing key gives null,
        // which still passes, and the null list is then skipped.
        if (!"".equals(getIntent().getExtras().get("images"))) {
            gpsId = getIntent().getExtras().getString("gpsId");
            deviceId = getIntent().getExtras().getString("deviceId");
            travelId = getIntent().getExtras().getString("travelId");
            content = getIntent().getExtras().getString("content");
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) getIntent().getExtras().get("images");
            et_picText.setText(content);
            et_picText.setSelection(et_picText.length());
            if (images != null) {
                selImageList.addAll(0, images);
            }
            adapter.refresh();
        }
    }

    @Override
    public void onLeftButtonClick() {
        finish();
    }

    @Override
    public void onRight1ButtonClick() {

    }

    @Override
    public void onRight2ButtonClick() {

    }

    //调用接口判断图片是否有网络侧访问地址，若没有则上传，若有则组装http信息调用接口上传文字
    @Override
    public void onRight3ButtonClick() {
        super.onRight3ButtonClick();
        ArrayList<ImageItem> imageList = new ArrayList<ImageItem>();

        // Drops the trailing add tile so only real photos are sent. This reads the last element,
        // so the list must not be empty; otherwise imageList is the same list object.
        if (selImageList.get(selImageList.size() - 1).path.equals("default_add")) {
            for (int i = 0; i < selImageList.size() - 1; i++) {
                imageList.add(selImageList.get(i));
            }
        } else {
            imageList = selImageList;
        }
        ArrayList<String> arrayListFile = new ArrayList<String>();
        httpUrl = new ArrayList<String>();
        // A path beginning with "http" counts as already hosted; anything else is treated as a
        // local file path.
        for (int i = 0; i < imageList.size(); i++) {
            if (!imageList.get(i).path.startsWith("http")) {
                arrayListFile.add(imageList.get(i).path);
            } else {
                httpUrl.add(imageList.get(i).path);
            }
        }
        File[] images = new File[arrayListFile.size()];
        for (int i = 0; i < arrayListFile.size(); i++) {
            images[i] = new File(arrayListFile.get(i));
        }

        // With nothing local to upload, the hosted URLs are joined and the entry is created
        // directly, e.g. ["a","b"] gives "a;b". With no photos url stays empty and the user is
        // asked to add one.
        if (arrayListFile.size() == 0) {
            String content = et_picText.getText().toString();
            String url = "";
            for (int i = 0; i < httpUrl.size(); i++) {
                if (i == 0) {
                    url = httpUrl.get(i);
                } else if (i > 0) {
                    url = url + ";" + httpUrl.get(i);
                }
            }
            if (content==null){
                content="";
            }

            if (url.equals("")){
                AppContext.getInst().showToast("请添加照片后上传");
            }else {
                showRoundProcessDialog(SendPicActivity.this, false);
                if (type.equals("1")) {
                    BusinessManager.getInst().sendtravel_createTravel(travelId, gpsId, deviceId, "", url, content);
                } else {
                    BusinessManager.getInst().sendtravel_createTravel(travelId, gpsId, "", STContext.getInst().getUser().getUserId(), url, content);
                }
            }
        } else {
            // Creation continues in the UpLoadImagesEvent handler once the files are up.
            showRoundProcessDialog(SendPicActivity.this, false);
            BusinessManager.getInst().sendUploadImages(images);
        }
    }



    @Override
    public void onItemClick(View view, String data) {
        // The add tile opens the picker (request 100) with room for maxImgCount minus the list
        // size plus one for the tile: three photos plus the tile (size 4) gives 9-4+1=6. Other
        // items open the delete-capable preview (request 101).
        switch (data) {
            case "default_add":
                //打开选择,本次允许选择的数量
                ImagePicker.getInstance().setSelectLimit(maxImgCount - selImageList.size() + 1);
                Intent intent = new Intent(SendPicActivity.this, ImageGridActivity.class);
                startActivityForResult(intent, 100);
                break;
            default:
                //预览已选图片，可删除
                ArrayList<ImageItem> images = new ArrayList<ImageItem>();
                int position = 0;
                for (ImageItem item : selImageList) {
                    if (!item.path.equals("default_add")) {
                        if (item.path.equals(data)) {
                            // Taken before the add, so it is the clicked photo's index among
                            // photos only; it stays 0 if no path matches.
                            position = images.size();
                        }
                        images.add(item);
                    }
                }
                Intent preview = new Intent(SendPicActivity.this, ImagePreviewDelActivity.class);
                preview.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, images);
                preview.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position);
                startActivityForResult(preview, 101);
                break;
        }
    }

    private void initWidget(){
        recylerView=(RecyclerView) findViewById(R.id.recylerView);
        et_picText=(EditText) findViewById(R.id.et_picText);
        selImageList = new ArrayList<>();
        // The adapter is given selImageList itself, and later code mutates that list and then
        // calls refresh(). The grid has three columns.
        adapter = new ImagePickerAdapter(this, selImageList, maxImgCount);
        adapter.refresh();
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        recylerView.setLayoutManager(manager);
        recylerView.setHasFixedSize(true);
        recylerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results are inserted before the last entry so the add tile stays at the end,
        // which needs at least that entry present. Preview results replace the whole list,
        // carrying over deletions.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == 100) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                selImageList.addAll(selImageList.size() - 1, images);
                adapter.refresh();
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            //预览图片返回
            if (data != null && requestCode == 101) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);
                selImageList.clear();
                selImageList.addAll(images);
                adapter.refresh();
            }
        }
    }


}
