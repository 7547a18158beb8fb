/*
 * Shows the user's profile (nickname, sex, age, height, daily drinking target and avatar) and lets
 * each item be edited. All work happens on currentUser, a clone of the application's user:
 * initData fills the picker lists and setPersonalData shows each value, filling in defaults for
 * missing ones and saving if any default was used. Age, height and drinking target change through
 * a wheel dialog that saves as soon as it is confirmed, while nickname and sex change in other
 * screens and every returned result reloads currentUser from the application. The avatar goes from
 * the gallery or camera through a crop request to a saved JPEG path.
 */
package com.garvetia.waterever.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garvetia.waterever.AppContext;
import com.garvetia.waterever.Entity.User;
import com.garvetia.waterever.PintoApplication;
import com.garvetia.waterever.R;
import com.garvetia.waterever.activity.base.BaseActivityGarvetia;
import com.garvetia.waterever.common.db.PintoSQLiteService;
import com.garvetia.waterever.ui.wheel.WheelView;
import com.garvetia.waterever.utils.ExternalStorageUtil;
import com.garvetia.waterever.utils.StringUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PersonalDataModifActivity extends BaseActivityGarvetia {

    /**
     * Request codes for the for-result calls below; onActivityResult tells results apart only by
     * these values, so the five codes must stay distinct.
     */
    public static final int MODIFY_NICKNAME_CODE = 12;
    public static final int MODIFY_SEX_CODE = 13;
    private static final int CAMERA_REQUEST_CODE = 15;
    private static final int IMAGE_REQUEST_CODE = 14;
    private static final int RESULT_REQUEST_CODE = 16;
    private static final String IMAGE_FILE_NAME = "image.jpg";
    @Bind(R.id.nickname_tv)
    TextView nicknameTv;
    @Bind(R.id.modify_sex_tv)
    TextView sexTv;
    @Bind(R.id.age_text)
    TextView ageTv;
    @Bind(R.id.height_of_person_tv)
    TextView heightPersonTv;
    @Bind(R.id.drink_tv)
    TextView drinkTv;
    @Bind(R.id.avatar_rounded_img)
    RoundedImageView avatarView;
    @Bind(R.id.titleName_arrow)
    TextView titleName;
    /**
     * Choice lists for the wheel dialogs, filled once in initData; the click handlers turn a shown
     * value into an index of these lists, so their start values and steps must match that
     * arithmetic.
     */
    private List<String> ageList = new ArrayList<String>();
    private List<String> heightPersonList = new ArrayList<String>();
    private List<String> drinkList = new ArrayList<String>();
    private Bitmap newAvatar;
    private boolean avatarIsUpdated = false;
    /**
     * Working copy of the application's user, replaced by a fresh clone in initData and at the
     * start of every onActivityResult; savePersonalData writes it out.
     */
    private User currentUser = null;


    @Override
    protected int initLayoutID() {
        return R.layout.personal_data_modif_activity;
    }

    @Override
    protected void initView() {
        // Must run before any bound field is used; the drinking row is looked up directly because
        // no field holds it.
        ButterKnife.bind(this);
        RelativeLayout drink_rl = (RelativeLayout) findViewById(R.id.drink_rl);
        // The mode flag is set when a model is picked in SelectWatereverActivity, and it is true
        // for any model except the first.
        if (AppContext.getCurrentMode(this)) {//该模式下将饮水量设置项隐藏
            drink_rl.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViewListener() {
    }

    @Override
    protected void initProcess() {
        // initData writes to the bound views, so binding must already have happened when this
        // runs.
        initData();
    }

    private void initData() {
        // Cloned so that edits here reach the application's user only through savePersonalData;
        // with no current user, an empty User is edited instead.
        currentUser = PintoApplication.getInstance().getCurrentUser() == null ? new User() : PintoApplication.getInstance().getCurrentUser().clone();
        titleName.setText(R.string.personal_data_modification);
        //初始化数据
        for (int i = 0; i <= 119; i++) {
            ageList.add(i + "");
        }
        // Heights 60 to 249 cm, 190 items; a height h sits at index h - 60.
        for (int i = 0; i <= 189; i++) {
            heightPersonList.add((i + 60) + "");
        }

        // Only i = 0, 5, ..., 500 add an item, 101 in all, so item k is 1000 + 50k ml; for example
        // i = 20, k = 4, gives (20 + 100) * 10 = 1200.
        for (int i = 0; i <= 500; i++) {
            if (i % 5 == 0)//5的倍数
                drinkList.add(((i + 100) * 10) + "");//1000到6000 ml
        }


        setPersonalData(currentUser);
    }

    /**
     * 设置个人数据
     *
     * @param user
     */
    private void setPersonalData(User user) {
        if (user != null) {
            //设置昵称
            nicknameTv.setText(user.getShowName());

            //设置性别
            String currentSex = user.getSex();
            boolean bUserSexUpdate = false;
            // A null or unknown sex is shown as male and stored as "M", which marks the user for
            // saving.
            if (currentSex != null && currentSex.equals("F"))
                sexTv.setText(getResources().getString(R.string.lbl_female));
            else if (currentSex != null && currentSex.equals("M"))
                sexTv.setText(getResources().getString(R.string.lbl_male));
            else{
                sexTv.setText(getResources().getString(R.string.lbl_male));
                user.setSex("M");
                bUserSexUpdate = true;
            }

            //设置年龄
            String age = "26";
            String year = "1995";
            // Starts true and is cleared only after a successful parse, so every fallback path
            // stores the default; the height and drinking flags below work the same way.
            boolean bUserAgeUpdate = true;
            Calendar c = Calendar.getInstance();

            if (user.getAge() != null && !user.getAge().equals("") && !user.getAge().equals("0")) {
                try {
                    year = user.getAge();
                    int age_n = 0;
                    // A four-character value is read as a birth year and shown as the current year
                    // minus it; a value of any other length is read as the age itself.
                    if (year.length() == 4) {
                        age_n = c.get(Calendar.YEAR) - Integer.parseInt(year);
                    }else{
                        age_n = Integer.parseInt(year);
                    }
                    age = String.valueOf(age_n);
                    bUserAgeUpdate = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    // year already holds the bad value at this point, so it is reset before being
                    // stored below.
                    year = "1995";
                }
            }

            // The bare number with no unit, which ageRlClick parses straight back into an int.
            ageTv.setText(age);
            if (bUserAgeUpdate) user.setAge(year);

            //设置身高
            String strHeight = user.getHeight();
            int iHeight = 170;
            boolean bUserHeightUpdate = true;
            // A missing, empty, "0" or unparsable height falls back to 170 cm and is stored.
            if (strHeight != null && !strHeight.equals("") && !strHeight.equals("0")) {
                try {
                    iHeight = Integer.parseInt(strHeight);
                    bUserHeightUpdate = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The " cm" suffix is stripped again by heightPersonRlClick before parsing.
            heightPersonTv.setText(String.valueOf(iHeight) + " cm");
            if (bUserHeightUpdate) user.setHeight(String.valueOf(iHeight));

            //设置饮水量
            String strDrinkObject = user.getDrinkObject();
            int iDrinkObject = 1200;
            boolean bUserDrinkObjectUpdate = true;
            // Same fallback as for height, with 1200 ml, which is item 4 of drinkList.
            if (strDrinkObject != null && !strDrinkObject.equals("") && !strDrinkObject.equals("0")) {
                try {
                    iDrinkObject = Integer.parseInt(strDrinkObject);
                    bUserDrinkObjectUpdate = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            drinkTv.setText(String.valueOf(iDrinkObject) + " ml");
            if (bUserDrinkObjectUpdate) user.setDrinkObject(String.valueOf(iDrinkObject));

            //设置头像
            if (StringUtil.isNotEmpty(currentUser.getAvatar())) {
                Drawable drawable = new BitmapDrawable(getResources(), currentUser.getAvatar());
                avatarView.setImageDrawable(drawable);
            } else {
                avatarView.setImageResource(R.mipmap.ig_profile_photo_default);
            }

            //更新个人数据到数据库
            if (bUserSexUpdate || bUserAgeUpdate || bUserHeightUpdate || bUserDrinkObjectUpdate) {
                savePersonalData();
            }

        }
    }

    @OnClick(R.id.leftImageView_arrow)
    public void finishAct() {
        finish();
    }

    /**
     * Saves the working copy with status "0", then gives the application its own clone, so later
     * edits on this screen stay out of it until the next save.
     */
    private void savePersonalData() {
        PintoSQLiteService dbService = PintoSQLiteService.getInstance(this);
        currentUser.setStatus("0");
        dbService.saveOrUpdateUser(currentUser);
        PintoApplication.getInstance().setCurrentUser(currentUser.clone());
    }

    /**
     * 修改昵称
     */
    @OnClick(R.id.modify_nickname_rl)
    public void modifNickNameClick() {
        Intent mIntent = new Intent(this, ModifyNickNameActivity.class);
        changeActivityForResult(mIntent, MODIFY_NICKNAME_CODE);
    }

    /**
     * 修改性别
     */
    @OnClick(R.id.modify_sex_rl)
    public void modifSexClick() {
        // Neither nickname nor sex is changed on this screen; onActivityResult redisplays both
        // from the application's user whatever resultCode comes back.
        Intent mIntent = new Intent(this, ModifySexActivity.class);
        startActivityForResult(mIntent, MODIFY_SEX_CODE);
    }


    /**
     * 选择获取图片的方式
     */
    private void ShowPickDialog() {
        //实例化一个对话框
        View outerView = LayoutInflater.from(this).inflate(R.layout.dialog_view, null);

        // The album is the negative button and the camera the positive one; both start a
        // for-result request that leads on to startPhotoZoom.
        new AlertDialog.Builder(this, R.style.dialog)
                .setView(outerView)
                .setNegativeButton(getString(R.string.photoalbum), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // ACTION_PICK on the external images URI returns the chosen image's URI as
                        // the result's data.
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        //启动MediaStore的内容浏览器,返回用户选择的图像
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intent, IMAGE_REQUEST_CODE);
                    }
                })
                .setPositiveButton(getString(R.string.photograph), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        //设置照片保存的本地路径
                        File fp = new File(Environment.getExternalStorageDirectory(), "garvetia.jpg");
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(fp));
                        //调用相机拍照
                        startActivityForResult(intent, CAMERA_REQUEST_CODE);
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, cancelled ones included, replaces the working copy with a fresh clone, so
        // values saved into the application's user by other screens show up here.
        currentUser = PintoApplication.getInstance().getCurrentUser() == null ? new User() : PintoApplication.getInstance().getCurrentUser().clone();
        File temp;
        switch (requestCode) {
            case MODIFY_NICKNAME_CODE:
                nicknameTv.setText(currentUser.getShowName());
                break;
            case MODIFY_SEX_CODE:
                // Any value other than "M" is shown as female.
                if (currentUser.getSex().equals("M")) {
                    sexTv.setText(R.string.lbl_male);
                } else
                    sexTv.setText(R.string.lbl_female);
                break;
            case IMAGE_REQUEST_CODE:
                // data is null when the picker is left without a choice.
                if (data != null) {
                    startPhotoZoom(data.getData());
                }
                break;
            case CAMERA_REQUEST_CODE:
                temp = new File(Environment.getExternalStorageDirectory()
                        + "/garvetia.jpg");
                // The check uses resultCode because, with EXTRA_OUTPUT set, the photo is read from
                // the file rather than from data.
                if (resultCode == RESULT_OK) {
                    startPhotoZoom(Uri.fromFile(temp));
                }
                break;
            case RESULT_REQUEST_CODE:
                //保存个人资料
                if (data != null) {
                    // The crop reply carries the bitmap in its extras because startPhotoZoom asked
                    // for return-data.
                    setPicToView(data);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @OnClick(R.id.head_sculpture_rl)
    public void headSculptureRlClick() {
        ShowPickDialog();
    }

    @OnClick(R.id.age_rl)
    public void ageRlClick() {
        // The text is the bare age, which is also its index in ageList; for example 26 selects
        // item 26.
        int currentAge = Integer.parseInt(ageTv.getText().toString());
        wheelViewImp(ageList, currentAge, ageTv, 0);
    }

    @OnClick(R.id.height_person_rl)
    public void heightPersonRlClick() {
        // The pattern removes each non-digit that does not directly follow a digit: in "170 cm"
        // the space follows 0 and stays, c and m are removed, and trim leaves "170". 189 - (249 -
        // h) equals h - 60, so 170 selects index 110, which holds "170".
        String curHeight = heightPersonTv.getText().toString().trim().replaceAll("(?<!\\d)\\D", "");
        wheelViewImp(heightPersonList, 189 - (249 - Integer.parseInt(curHeight.trim())), heightPersonTv, 1);
    }

    @OnClick(R.id.drink_rl)
    public void drinkRlClick() {
        // Same stripping as for height: "1200 ml" becomes "1200 " before trim.
        String curDrink = drinkTv.getText().toString().trim().replaceAll("(?<!\\d)\\D", "");
        // Works out to (ml - 1000) / 5, and the / 10 below makes it (ml - 1000) / 50. For example,
        // 1200 ml gives 40, then index 4. Integer division rounds an amount between 50 ml steps
        // down. A target below 1000 ml, which the wizard can compute, starts at the first item.
        int curSelection = (2000 - (3000 - Integer.parseInt(curDrink.trim()))) / 5;
        wheelViewImp(drinkList, Math.max(0, curSelection / 10), drinkTv, 2);
    }

    /**
     * Shows list in a wheel that starts at selection. flag says how the confirmed item is written:
     * 0 for age, 1 for height in cm, 2 for drinking target in ml. Cancel leaves everything
     * unchanged.
     */
    private void wheelViewImp(final List<String> list, int selection, final TextView textView, final int flag) {

        View outerView = LayoutInflater.from(this).inflate(R.layout.wheel_view, null);
        final WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
        wv.setOffset(2);
        wv.setItems(list);
        wv.setSeletion(selection);
        // The choice is read only when confirm is pressed, so this listener does nothing.
        wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
            }
        });

        new AlertDialog.Builder(this).setView(outerView)
                .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The wheel's selected index points into the same list it was given.
                        String pickedItem = list.get(wv.getSeletedIndex());
                        if (flag == 1) {
                            textView.setText(pickedItem + " cm");
                            currentUser.setHeight(pickedItem);
                        } else if (flag == 2) {
                            textView.setText(pickedItem + " ml");
                            currentUser.setDrinkObject(pickedItem);
                        } else {
                            // Age is stored as a birth year, the current year minus the picked
                            // age, while the text shows the age; setPersonalData turns
                            // four-character years back into ages.
                            Calendar calendar = Calendar.getInstance();
                            int birthYear = calendar.get(Calendar.YEAR) - Integer.parseInt(pickedItem);
                            textView.setText("" + pickedItem);
                            currentUser.setAge(""+birthYear);
                        }
                        // Each confirmed choice is saved at once, which also refreshes the
                        // application's user.
                        savePersonalData();
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel), null).show();
    }

    public void startPhotoZoom(Uri uri) {
        // Asks for a square 1:1 crop scaled to 150 by 150 and, through return-data, for the
        // cropped bitmap in the reply's extras; the reply arrives under RESULT_REQUEST_CODE.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    private void setPicToView(Intent picdata) {
        Bundle bundle = picdata.getExtras();
        if (bundle != null) {
            Bitmap photo = bundle.getParcelable("data");
            // The same temp path under the app's external storage directory is passed for every
            // crop and stored as the avatar; setPersonalData later decodes it as a file.
            String path = ExternalStorageUtil.getAppExternalStorageDir();
            path = path + "/temp";
            ExternalStorageUtil.saveJpegPic(path, photo);
            // Edits the application's user directly, and currentUser too, so a later save of
            // currentUser on this screen keeps the new path.
            pintoApp.getCurrentUser().setStatus("0");
			pintoApp.getCurrentUser().setAvatar(path);
            currentUser.setAvatar(path);
            PintoSQLiteService dbService = PintoSQLiteService.getInstance(this);
            // The application's user, not the working copy, is what gets written to the database
            // here.
            dbService.saveOrUpdateUser(pintoApp.getCurrentUser());

            // Shows the cropped bitmap directly instead of reading the saved file back.
            Drawable drawable = new BitmapDrawable(photo);
            avatarView.setImageDrawable(drawable);
        }
    }
}
