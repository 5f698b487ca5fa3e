/*
 * Builds and runs a floating panel drawn straight through the WindowManager, showing the player's
 * profile, shortcut tiles, setting toggles and up to three guide entries. The constructor adds the
 * root layout as a window sized and placed by screen orientation, then wires the click handlers
 * and starts two background loads whose results fill the views on the main thread. Each sub-panel
 * opened from the home view is added as a further window with the same layout params and pushed
 * onto openedLayouts; its callback pops the top entry. The window manager, params, root view and
 * current instance are static, so the static helpers always act on the window built last, and
 * closeAll tears down every stacked window plus the root.
 */
package com.valnonor.sdk.sideview;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.dialog.BaseDialog;
import com.valnonor.sdk.dialog.ChangePasswordDialog;
import com.valnonor.sdk.dialog.UnbindPhoneDialog;
import com.valnonor.sdk.domain.GongLueResult;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.LogoutcallBack;
import com.valnonor.sdk.domain.MainfragmentResult;
import com.valnonor.sdk.floatwindow.FloatWebActivity;
import com.valnonor.sdk.floatwindow.FloatWindowManager;
import com.valnonor.sdk.ui.ExitConfirmDialog;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.AppUtil;
import com.valnonor.sdk.util.DpUtil;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.Md5Util;

import java.util.ArrayList;
import java.util.List;

/**
 * One onClick serves most tiles: the method below compares the clicked view's id against each
 * stored view in turn, so any view wired with setOnClickListener(this) must also be stored in a
 * field that onClick checks.
 */
public class HomePageWindow implements View.OnClickListener {

    /**
     * Set by show and cleared by closeAll or removeAllViews; addOpenedLayout, closeAll and
     * removeLastLayout read it without a null check, so they may only be called while a window is
     * shown.
     */
    private static HomePageWindow instance = null;
    /**
     * One params object is shared by the root and every sub-panel, so a later docking change also
     * affects sub-panels added after it.
     */
    private static WindowManager.LayoutParams layoutParams;
    private static WindowManager windowManager;
    private static LinearLayout rootView;
    private final Context context;
    /**
     * Static and replaced on each construction; closeAll reports the close to whichever callback
     * was passed last.
     */
    public static HamePageMessage pageMessage;
    private ImageView arrowImage;
    /**
     * Stack of sub-panel windows above the root: the last element is the topmost one, and every
     * pop removes the view from the window manager before dropping it from the list.
     */
    private final List<LinearLayout> openedLayouts = new ArrayList<>();
    private int orientation;
    private TextView activityText;
    private TextView switchText;
    private TextView copyUserText;
    private Configuration configuration;
    private TextView gongLueText1;
    private TextView gongLueText2;
    private TextView gongLueText3;
    private TextView tagText1;
    private TextView tagText2;
    private TextView tagText3;
    private LinearLayout tipLayout1;
    private LinearLayout tipLayout2;
    private LinearLayout tipLayout3;
    private TextView moreText;
    private LayoutInflater inflater;
    private Animation outAnimation;
    private Animation inAnimation;
    private RelativeLayout sumLayout;
    private ImageView backButton;
    private final Handler handler = new Handler();
    /**
     * Written in initWindow from the orientation; keeps its previous value when the orientation is
     * neither landscape nor portrait.
     */
    public static boolean isPortrait = true;
    /**
     * Static, so the docking side chosen with the direction toggle carries over to windows built
     * later.
     */
    public static boolean isLeftDocked = true;
    private TextView nicknameText;
    private TextView userText;
    private TextView phoneText;
    private ImageView floatToggle;
    private ImageView directionToggle;
    private ImageView quickToggle;
    /**
     * Stays null until loadUserInfo gets a reply with status "1"; the handlers that read it either
     * check for null first or run only after phoneBound has been set from it.
     */
    private MainfragmentResult userInfo;
    private RelativeLayout serverLayout;
    private RelativeLayout welfareLayout;
    private RelativeLayout couponLayout;
    private LinearLayout phoneLayout;
    private RelativeLayout activityLayout;
    private LinearLayout messageLayout;
    private LinearLayout passwordLayout;

    private RelativeLayout kefuLayout;
    private ImageView coinImage;
    /**
     * Filled by loadGongLue; the three guide rows read indexes 0, 1 and 2 of it when clicked.
     */
    private List<GongLueResult.ListsBean> gongLueList;
    /**
     * Set only together with userInfo, so when it is true userInfo is non-null; it gates both the
     * password change and the coupon panel.
     */
    private boolean phoneBound = false;

    /**
     * initWindow must run first: initListeners reads the orientation it records and looks views up
     * in the root layout it inflates.
     */
    public HomePageWindow(Context context, HamePageMessage hamePageMessage) {
        pageMessage = hamePageMessage;
        this.context = context;
        initWindow();
        initListeners();
    }


    /**
     * Always constructs a new window; the old instance reference is simply overwritten, so the
     * static helpers then work on the new window and its stack.
     */
    public static HomePageWindow show(Context context, HamePageMessage hamePageMessage) {
        if (instance != null) {
            instance = null;
        }

        instance = new HomePageWindow(context, hamePageMessage);



        return instance;
    }

    // 在当前主页之上叠加一个子页面
    public static void addOpenedLayout(LinearLayout layout) {
        // Adds the view to the stack and then to the screen, matching removeLastLayout, which
        // undoes the two steps in reverse.
        instance.openedLayouts.add(layout);
        windowManager.addView(layout, layoutParams);
    }

    /**
     * Removes the sub-panels in the order they were opened, then the root, then reports false to
     * pageMessage; because instance is nulled at the end, a second call would throw.
     */
    public static void closeAll() {

        for (int i = 0; i < instance.openedLayouts.size(); i++) {
            windowManager.removeView(instance.openedLayouts.get(i));
        }

        windowManager.removeView(rootView);
        pageMessage.sendMessage(false);
        instance = null;

    }

    public static WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    public static LinearLayout getRootView() {
        return rootView;
    }

    public static WindowManager getWindowManager() {
        return windowManager;
    }

    /**
     * Requires at least one open sub-panel; with an empty stack, get(-1) throws
     * IndexOutOfBoundsException.
     */
    public static void removeLastLayout() {
        windowManager.removeView(instance.openedLayouts.get(instance.openedLayouts.size() - 1));
        instance.openedLayouts.remove(instance.openedLayouts.size() - 1);
    }

    /**
     * Sets up the shared window params and shows the root layout; every sub-panel window later
     * reuses these params.
     */
    private void initWindow() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        layoutParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_TOUCH_MODAL lets touches outside this window's bounds reach the windows behind
        // it, so the game keeps receiving them.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        // Raw display size in pixels, used below to size the panel for the current orientation.
        int widthPixels = windowManager.getDefaultDisplay().getWidth();
        int heightPixels = windowManager.getDefaultDisplay().getHeight();

        configuration = context.getResources().getConfiguration();
        orientation = configuration.orientation;
        // Landscape docks the panel top-right at half the width plus 120 px, e.g. a 1920 px wide
        // screen gives 1080 px; portrait docks it at the bottom at three quarters of the height,
        // e.g. 2400 px gives 1800 px.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
            layoutParams.width = widthPixels / 2 + 120;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            isPortrait = false;

        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.height = heightPixels * 3 / 4;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            isPortrait = true;
        }

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the view's size comes from the window params passed to
        // addView.
        rootView = (LinearLayout) inflater.inflate(MResource.getIdByName(context, "layout", "home_page"), null);

        // The root is on screen from here on, before any click handler is attached.
        windowManager.addView(rootView, layoutParams);
    }

    /**
     * Loads the slide animations for the orientation, wires every handler on the root layout, then
     * starts the data loads.
     */
    private void initListeners() {
        if (this.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Only landscape and portrait load animations; the fill calls below assume one of the
            // two branches matched.
            this.inAnimation = AnimationUtils.loadAnimation(this.context, MResource.getIdByName(this.context, "anim", "homepage_in"));
            this.outAnimation = AnimationUtils.loadAnimation(this.context, MResource.getIdByName(this.context, "anim", "homepage_out"));
        } else if (this.orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.inAnimation = AnimationUtils.loadAnimation(this.context, MResource.getIdByName(this.context, "anim", "homepage_in2"));
            this.outAnimation = AnimationUtils.loadAnimation(this.context, MResource.getIdByName(this.context, "anim", "homepage_out2"));
        }
        // Fill-after keeps each animation's end state once it finishes, so the panel stays in
        // place after sliding in and stays hidden after sliding out.
        this.inAnimation.setFillEnabled(true);
        this.inAnimation.setFillAfter(true);
        this.outAnimation.setFillEnabled(true);
        this.outAnimation.setFillAfter(true);

        this.sumLayout = (RelativeLayout) this.rootView.findViewById(MResource.getIdByName(this.context, "id", "sum_lin"));
        // Attaches the entry animation, which plays when the layout is next drawn.
        this.sumLayout.setAnimation(this.inAnimation);
        this.sumLayout.setVisibility(View.VISIBLE);

        this.backButton = (ImageView) this.rootView.findViewById(MResource.getIdByName(this.context, "id", "back"));

        this.rootView.findViewById(MResource.getIdByName(this.context, "id", "close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegating only while back is clickable means a close tapped after the exit has
                // started does nothing, so closeAll cannot run twice.
                if (backButton.isClickable()) backButton.performClick();
            }
        });

        this.rootView.findViewById(MResource.getIdByName(this.context, "id", "agreement")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FloatWebActivity.class);
                intent.putExtra("title", context.getString(MResource.getIdByName(context, "string", "login_tip2")));
                intent.putExtra("url", "http://api.gamebox.example/sdkapicoupon/Agreement/xieyi");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Disabling the button first blocks a second tap, which would schedule another
                // closeAll after the instance is already null.
                HomePageWindow.this.backButton.setClickable(false);
                HomePageWindow.this.sumLayout.setAnimation(HomePageWindow.this.outAnimation);
                HomePageWindow.this.sumLayout.setVisibility(View.INVISIBLE);
                // The 500 ms delay lets the exit animation play before closeAll removes the
                // windows.
                HomePageWindow.this.handler.postDelayed(new Runnable() {
                    public void run() {
                        HomePageWindow.closeAll();
                    }
                }, 500);
            }
        });

        this.rootView.findViewById(MResource.getIdByName(context, "id", "ll_qun")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开群网址
                if (userInfo != null && userInfo.getC() != null && !TextUtils.isEmpty(userInfo.getC().getQun_url())) {
                     Intent intent = new Intent(context, FloatWebActivity.class);
                     intent.putExtra("title", context.getString(MResource.getIdByName(context, "string", "window_text20")));
                     intent.putExtra("url", userInfo.getC().getQun_url());
                     intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                     context.startActivity(intent);
                }
            }
        });

        this.rootView.findViewById(MResource.getIdByName(context, "id", "rl_download")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only userInfo is checked here; the box URL is read through getC() and getGinfo()
                // without further checks.
                if (userInfo == null) return;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(userInfo.getC().getGinfo().getBox_url()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        this.rootView.findViewById(MResource.getIdByName(context, "id", "ll_notice")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userInfo != null && userInfo.getC() != null && !TextUtils.isEmpty(userInfo.getC().getSdkmsg())) {
                    // The announcement dialog cannot be cancelled by back or an outside tap; its
                    // close button is the only way out.
                    new BaseDialog(context)
                            .setContentLayout("valnonor_announcement")
                            .setText("dialog_tv_text", userInfo.getC().getSdkmsg())
                            .setNotCancelable()
                            .setClickListener("valnonor_dialog_close", new BaseDialog.ClickCallback() {
                                @Override
                                public void onViewClicked(BaseDialog dialog, View view) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            }
        });

        // These views are filled by loadUserInfo once the profile reply arrives.
        nicknameText = (TextView) this.rootView.findViewById(MResource.getIdByName(context, "id", "tv_nickname"));
        phoneText = (TextView) this.rootView.findViewById(MResource.getIdByName(context, "id", "tv_phone"));
        userText = (TextView) this.rootView.findViewById(MResource.getIdByName(context, "id", "main_user"));

        serverLayout = (RelativeLayout) this.rootView.findViewById(MResource.getIdByName(context, "id", "valnonor_re2"));
        welfareLayout = (RelativeLayout) this.rootView.findViewById(MResource.getIdByName(context, "id", "valnonor_re3"));
        couponLayout = (RelativeLayout) this.rootView.findViewById(MResource.getIdByName(context, "id", "valnonor_re4"));
        kefuLayout = (RelativeLayout) this.rootView.findViewById(MResource.getIdByName(context, "id", "valnonor_re5"));

        // These four tiles go through this class's onClick, which tells them apart by view id.
        serverLayout.setOnClickListener(this);
        welfareLayout.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        kefuLayout.setOnClickListener(this);


        // Must run before the loads: it stores the views their callbacks write into and creates
        // the gongLueList that loadGongLue appends to.
        bindMainViews();

        // The two loads run at the same time and may finish in either order; each callback touches
        // only its own views.
        loadUserInfo();
        loadGongLue();

    }

    /**
     * Looks up the remaining home views and attaches their handlers; most route to this class's
     * onClick.
     */
    public void bindMainViews() {
        this.gongLueText1 = (TextView) this.rootView.findViewById(MResource.getIdByName(this.context, "id", "main_gonglue1"));
        this.gongLueText2 = (TextView) this.rootView.findViewById(MResource.getIdByName(this.context, "id", "main_gonglue2"));
        this.gongLueText3 = (TextView) this.rootView.findViewById(MResource.getIdByName(this.context, "id", "main_gonglue3"));
        this.tagText1 = (TextView) this.rootView.findViewById(MResource.getIdByName(this.context, "id", "main_li1_tag"));
        this.tagText2 = (TextView) this.rootView.findViewById(MResource.getIdByName(this.context, "id", "main_li2_tag"));
        this.tagText3 = (TextView) this.rootView.findViewById(MResource.getIdByName(this.context, "id", "main_li3_tag"));
        // The guide rows are made visible by loadGongLue, one per entry received, up to three.
        this.tipLayout1 = (LinearLayout) this.rootView.findViewById(MResource.getIdByName(this.context, "id", "main_li_1"));
        this.tipLayout2 = (LinearLayout) this.rootView.findViewById(MResource.getIdByName(this.context, "id", "main_li_2"));
        this.tipLayout3 = (LinearLayout) this.rootView.findViewById(MResource.getIdByName(this.context, "id", "main_li_3"));
        this.tipLayout1.setOnClickListener(this);
        this.tipLayout2.setOnClickListener(this);
        this.tipLayout3.setOnClickListener(this);
        this.arrowImage = (ImageView) this.rootView.findViewById(MResource.getIdByName(this.context, "id", "main_jiantou"));
        this.activityText = (TextView) this.rootView.findViewById(MResource.getIdByName(this.context, "id", "main_activity"));
        this.switchText = (TextView) this.rootView.findViewById(MResource.getIdByName(this.context, "id", "switch_text"));
        this.switchText.setOnClickListener(this);
        this.copyUserText = (TextView) this.rootView.findViewById(MResource.getIdByName(this.context, "id", "copy_user"));
        this.copyUserText.setOnClickListener(this);

        this.activityLayout = (RelativeLayout)
                this.rootView.findViewById(MResource.getIdByName(this.context, "id", "mian_re_huodong"));
        this.activityLayout.setOnClickListener(this);


        this.moreText = (TextView) this.rootView.findViewById(MResource.getIdByName(this.context, "id", "main_gonglue_more"));
        this.moreText.setOnClickListener(this);

        this.messageLayout = (LinearLayout) this.rootView.findViewById(MResource.getIdByName(this.context, "id", "message_lin"));
        this.messageLayout.setOnClickListener(this);

        this.passwordLayout = (LinearLayout) this.rootView.findViewById(MResource.getIdByName(this.context, "id", "change_password_lin"));
        this.passwordLayout.setOnClickListener(this);

        this.phoneLayout = (LinearLayout) this.rootView.findViewById(MResource.getIdByName(context , "id" , "ll_phone"));

        this.phoneLayout.setOnClickListener(this);

        //默认停靠在左边
        directionToggle = (ImageView) this.rootView.findViewById(MResource.getIdByName(context , "id" , "show_direction"));
        directionToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the panel between top-right and top-left and repositions the shown root
                // with updateViewLayout; open sub-panels are not moved, but ones opened later use
                // the new gravity from the shared params.
                if (isLeftDocked) { //如果现在在左边，设置停靠在右边
                    isLeftDocked = false;
                    layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
                    windowManager.updateViewLayout(rootView, layoutParams);
                    //停靠右侧图标切换为关闭
                    directionToggle.setImageResource(MResource.getIdByName(context , "drawable" , "valnonor_safe_close"));
                } else {
                    isLeftDocked = true;
                    layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                    windowManager.updateViewLayout(rootView, layoutParams);
                    //停靠左侧图标切换为打开
                    directionToggle.setImageResource(MResource.getIdByName(context , "drawable" , "valnonor_safe_open"));
                }
            }
        });

        floatToggle = (ImageView) this.rootView.findViewById(MResource.getIdByName(context , "id" , "float_open_close"));
        floatToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the floating button off needs confirmation in a dialog; turning it on
                // only sets the flag and the icon here.
                if (ValnonorSDKAppService.floatEnabled) {
                    AlertDialog exitDialog = new ExitConfirmDialog(context, new ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            ValnonorSDKAppService.floatEnabled = false;
                            floatToggle.setImageResource(MResource.getIdByName(context , "drawable" , "valnonor_safe_close"));
                            FloatWindowManager.removeFloatWindow();
                        }
                    });
                    exitDialog.show();
                    // The window exists only after show(); clearing these two flags lets the
                    // dialog take focus and work with the input method.
                    Window w = exitDialog.getWindow();
                    w.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    exitDialog.setCancelable(false);
                    exitDialog.setCanceledOnTouchOutside(false);

                } else {
                    ValnonorSDKAppService.floatEnabled = true;
                    floatToggle.setImageResource(MResource.getIdByName(context , "drawable" , "valnonor_safe_open"));
                }
            }
        });

        quickToggle = (ImageView) this.rootView.findViewById(MResource.getIdByName(context , "id" , "quick_open_close"));

        // The icon starts out matching the current quick-login flag, so it is correct even before
        // the first tap.
        quickToggle.setImageResource(ValnonorSDKAppService.isQuickLogin ? MResource.getIdByName(context , "drawable" , "valnonor_safe_open") : MResource.getIdByName(context , "drawable" , "valnonor_safe_close"));
        quickToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new flag is written to the "user_setting" preferences under "isquicklogin";
                // commit() saves it synchronously before the handler returns.
                final SharedPreferences.Editor editor = context.getSharedPreferences("user_setting", Context.MODE_PRIVATE).edit();
                if(ValnonorSDKAppService.isQuickLogin){
                    ValnonorSDKAppService.isQuickLogin = false;
                    quickToggle.setImageResource(MResource.getIdByName(context , "drawable" , "valnonor_safe_close"));
                }else{
                    ValnonorSDKAppService.isQuickLogin = true;
                    quickToggle.setImageResource(MResource.getIdByName(context , "drawable" , "valnonor_safe_open"));
                }
                editor.putBoolean("isquicklogin", ValnonorSDKAppService.isQuickLogin);
                editor.commit();
            }
        });

        this.userText = (TextView) this.rootView.findViewById(MResource.getIdByName(this.context, "id", "main_user"));
        this.coinImage = (ImageView) this.rootView.findViewById(MResource.getIdByName(context , "id" , "main_coin"));
        this.coinImage.setOnClickListener(this);


        // Created here because loadGongLue's callback appends to it; it is never cleared
        // afterwards.
        gongLueList = new ArrayList<>();
    }

    /**
     * Each check below is an independent if on the clicked view's id. Every sub-panel branch
     * follows one pattern: build the panel with a callback that pops the top of the stack, push it
     * onto openedLayouts, then add the newest entry to the window manager with the shared params.
     */
    @Override
    public void onClick(View v) {

        // The three guide rows open entries 0, 1 and 2 of gongLueList in an H5 panel; a row
        // becomes visible only once that many entries have loaded.
        if (v.getId() == this.tipLayout1.getId()) {
            //公略
            this.openedLayouts.add(H5Panel.create(this.context, new HamePageMessage() {
                @Override
                public void sendMessage(boolean issuccess) {
                    // The callback pops whatever panel is on top of the stack, which is this one
                    // as long as panels close in reverse order of opening.
                    windowManager.removeView(openedLayouts.get(openedLayouts.size() - 1));
                    openedLayouts.remove(openedLayouts.size() - 1);
                }
            }, gongLueList.get(0).getUrl(), AppUtil.getString(context, "window_text11")));
            // The panel is pushed before it is shown, so size() - 1 refers to the view just
            // created.
            windowManager.addView(this.openedLayouts.get(this.openedLayouts.size() - 1), layoutParams);
        }
        if (v.getId() == this.tipLayout2.getId()) {
            //公略
            this.openedLayouts.add(H5Panel.create(this.context, new HamePageMessage() {
                @Override
                public void sendMessage(boolean issuccess) {
                    windowManager.removeView(openedLayouts.get(openedLayouts.size() - 1));
                    openedLayouts.remove(openedLayouts.size() - 1);
                }
            }, gongLueList.get(1).getUrl(), AppUtil.getString(context, "window_text11")));
            windowManager.addView(this.openedLayouts.get(this.openedLayouts.size() - 1), layoutParams);
        }
        if (v.getId() == this.tipLayout3.getId()) {
            //公略
            this.openedLayouts.add(H5Panel.create(this.context, new HamePageMessage() {
                @Override
                public void sendMessage(boolean issuccess) {
                    windowManager.removeView(openedLayouts.get(openedLayouts.size() - 1));
                    openedLayouts.remove(openedLayouts.size() - 1);
                }
            }, gongLueList.get(2).getUrl(), AppUtil.getString(context, "window_text11")));
            windowManager.addView(this.openedLayouts.get(this.openedLayouts.size() - 1), layoutParams);
        }

        if (v.getId() == this.serverLayout.getId()) {
            this.openedLayouts.add(ServerPanel.create(this.context, new HamePageMessage() {
                @Override
                public void sendMessage(boolean issuccess) {
                    windowManager.removeView(openedLayouts.get(openedLayouts.size() - 1));
                    openedLayouts.remove(openedLayouts.size() - 1);
                }
            }));
            windowManager.addView(this.openedLayouts.get(this.openedLayouts.size() - 1), layoutParams);
        }


        // Changing the password needs a bound phone; the bound number is passed to the dialog, and
        // a short toast is shown instead when none is bound.
        if (v.getId() == this.passwordLayout.getId()) {
            if (phoneBound) {
                AlertDialog alertDialog = new ChangePasswordDialog(context, userInfo.getC().getUinfo().getMobile1());
                alertDialog.show();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCancelable(false);
                Window w = alertDialog.getWindow();
                w.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            } else {
                Toast.makeText(context, context.getString(MResource.getIdByName(context, "string", "window_text23")), Toast.LENGTH_SHORT).show();
            }
        }

        if (v.getId() == this.copyUserText.getId()) {
            ClipboardManager clipboardManager = (ClipboardManager) this.context.getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the logged-in username as plain text, then confirms with a toast built from
            // the string resource id.
            ClipData clipData = ClipData.newPlainText("text", ValnonorSDKAppService.currentUser.username);
            clipboardManager.setPrimaryClip(clipData);
            Toast.makeText(this.context, MResource.getIdByName(this.context, "string", "window_text22"), Toast.LENGTH_SHORT).show();
        }

        if (v.getId() == this.welfareLayout.getId()) {
            this.openedLayouts.add(WelfareView.createView(this.context, new HamePageMessage() {
                @Override
                public void sendMessage(boolean issuccess) {
                    windowManager.removeView(openedLayouts.get(openedLayouts.size() - 1));
                    openedLayouts.remove(openedLayouts.size() - 1);
                }
            }));
            windowManager.addView(this.openedLayouts.get(this.openedLayouts.size() - 1), layoutParams);
        }

        // The coupon panel opens only with a bound phone; otherwise a toast is shown and nothing
        // is pushed.
        if (v.getId() == this.couponLayout.getId()) {
            if (phoneBound) {
                this.openedLayouts.add(CouponSideView.create(this.context, new HamePageMessage() {
                    @Override
                    public void sendMessage(boolean issuccess) {
                        windowManager.removeView(openedLayouts.get(openedLayouts.size() - 1));
                        openedLayouts.remove(openedLayouts.size() - 1);
                    }
                }));
                windowManager.addView(this.openedLayouts.get(this.openedLayouts.size() - 1), layoutParams);
            } else {
                Toast.makeText(context, context.getString(MResource.getIdByName(context, "string", "无法领券提示")), Toast.LENGTH_SHORT).show();
            }

        }
        if (v.getId() == this.kefuLayout.getId()) {
            this.openedLayouts.add(KefuWindow.create(this.context, new HamePageMessage() {
                @Override
                public void sendMessage(boolean issuccess) {
                    windowManager.removeView(openedLayouts.get(openedLayouts.size() - 1));
                    openedLayouts.remove(openedLayouts.size() - 1);
                }
            }));
            windowManager.addView(this.openedLayouts.get(this.openedLayouts.size() - 1), layoutParams);
        }

        if (v.getId() == this.moreText.getId()) {
            this.openedLayouts.add(GongLueSideView.create(this.context, new HamePageMessage() {
                @Override
                public void sendMessage(boolean issuccess) {
                    windowManager.removeView(openedLayouts.get(openedLayouts.size() - 1));
                    openedLayouts.remove(openedLayouts.size() - 1);
                }
            }));
            windowManager.addView(this.openedLayouts.get(this.openedLayouts.size() - 1), layoutParams);
        }

        if (v.getId() == this.messageLayout.getId()) {
            this.openedLayouts.add(MessageWindow.create(this.context, new HamePageMessage() {
                @Override
                public void sendMessage(boolean issuccess) {
                    windowManager.removeView(openedLayouts.get(openedLayouts.size() - 1));
                    openedLayouts.remove(openedLayouts.size() - 1);
                }
            }));
            windowManager.addView(this.openedLayouts.get(this.openedLayouts.size() - 1), layoutParams);
        }

        // Matched by reference rather than id and skipped until the profile has loaded; when the
        // dialog is dismissed the profile is fetched again, which refreshes the shown number and
        // phoneBound.
        if (v == this.phoneLayout && userInfo != null) {

            UnbindPhoneDialog unbindPhoneDialog = new UnbindPhoneDialog(context, userInfo.getC().getUinfo().getMobile1());
            unbindPhoneDialog.setDismissListener(new BaseDialog.DismissListener() {
                @Override
                public void onDismiss() {
                    loadUserInfo();
                }
            }).show();
        }

        // Reports a logout for the current username to the floating-window manager if one exists,
        // clears its instance, marks the service as switching user and logged out, then hides the
        // floating window; this panel itself stays open.
        if (v.getId() == this.switchText.getId()) {//切换用户
            if (FloatWindowManager.instance != null) {
                LogoutcallBack logoutcallBack = new LogoutcallBack();
                logoutcallBack.username = ValnonorSDKAppService.currentUser.username;
                FloatWindowManager.instance.logoutSuccess(logoutcallBack);
                FloatWindowManager.instance = null;
            }

            ValnonorSDKAppService.isSwitchUser = true;
            ValnonorSDKAppService.isLogin = false;
            FloatWindowManager.hide();

        }

        // Opens the user page in a web activity with an empty title, using a URL signed for the
        // current user.
        if(v.getId() == coinImage.getId()){
            Intent intent = new Intent(context , FloatWebActivity.class);
            intent.putExtra("url" , buildSignedUrl("http://api.gamebox.example/appview/User/sdkuser"));
            intent.putExtra("title" , "");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        // Waits for the profile, then opens its post URL in an H5 panel with an empty title.
        if(v.getId() == activityLayout.getId() && userInfo != null){
            this.openedLayouts.add(H5Panel.create(this.context, new HamePageMessage() {
                @Override
                public void sendMessage(boolean issuccess) {
                    windowManager.removeView(openedLayouts.get(openedLayouts.size() - 1));
                    openedLayouts.remove(openedLayouts.size() - 1);
                }
            } , userInfo.getC().getPost().getUrl() , ""));

            windowManager.addView(this.openedLayouts.get(this.openedLayouts.size() - 1), layoutParams);
        }

    }

    /**
     * Cuts the last three digits off the millisecond clock to get seconds, e.g. "1234567890123"
     * becomes "1234567890", then MD5-hashes "username=…&appkey=…&logintime=…". The URL carries
     * gameid, username, logintime and the hash; the key is part of the hashed string but is never
     * added to the URL.
     */
    public String buildSignedUrl(String baseAuth) {
        // 获取当前时间戳（秒）
        String timestamp = String.valueOf(System.currentTimeMillis());
        timestamp = timestamp.substring(0, timestamp.length() - 3);

        // 生成签名
        String signString = "username=" + ValnonorSDKAppService.currentUser.username + "&appkey=APP_KEY_PLACEHOLDER&logintime=" + timestamp;
        String sign = Md5Util.md5(signString);

        // 构造 URL
        return baseAuth
                + "?gameid=" + ValnonorSDKAppService.gameId
                + "&username=" + ValnonorSDKAppService.currentUser.username
                + "&logintime=" + timestamp
                + "&sign=" + sign;
    }

    /**
     * Removes the same windows as closeAll, in the same order, but sends nothing to pageMessage.
     */
    public void removeAllViews() {
        for (int i = 0; i < openedLayouts.size(); i++) {
            windowManager.removeView(openedLayouts.get(i));
        }

        windowManager.removeView(rootView);
        instance = null;
    }

    /**
     * Appends one tappable game icon cell to the given row; a tap opens the URL with an
     * ACTION_VIEW intent.
     */
    private void addItem(LinearLayout gameList, String picUrl, String url) {
        LinearLayout item = new LinearLayout(context);
        item.setGravity(Gravity.CENTER);
        item.setOrientation(LinearLayout.VERTICAL);
        // Zero width with weight 1 makes the cells share the row equally, e.g. four games take a
        // quarter of the width each.
        item.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

        // The icon is a 60 dp square, turned into pixels for the device's density.
        final int widthPx = DpUtil.dip2px(context, 60);

        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(
                widthPx, widthPx
        ));

        item.addView(imageView);

        AppUtil.loadImage(picUrl, imageView, 2);

        gameList.addView(item);


        //点击处理
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Passed to ExitConfirmDialog; onConfirm runs once the player confirms turning the floating
     * button off.
     */
    public interface ConfirmCallback {
        void onConfirm();
    }

    /**
     * Fetches the profile off the main thread; any exception is printed and turns into a null
     * result, which leaves every view unchanged. Views are filled only when the status field is
     * "1".
     */
    public void loadUserInfo() {
        new AsyncTask<Void, Void, MainfragmentResult>() {
            @Override
            protected MainfragmentResult doInBackground(Void... voids) {
                try {
                    return ApiClient.getInstance(context).getMainInfo();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(MainfragmentResult result) {
                super.onPostExecute(result);

                if (result == null) {
                    return;
                }

                if (context != null && "1".equals(result.getA())) {
                    // The uid from the reply is stored on the shared current user, so code outside
                    // this window can read it.
                    ValnonorSDKAppService.currentUser.id = result.getC().getUinfo().getUid();
                    userInfo = result;
                    nicknameText.setText(result.getC().getUinfo().getNicename());
                    userText.setText(ValnonorSDKAppService.currentUser.username);
                    phoneText.setText(result.getC().getUinfo().getMobile1());
                    // The phone line is hidden when the reply has no number.
                    phoneText.setVisibility(phoneText.getText().length() == 0 ? View.GONE : View.VISIBLE);

                    if(!"".equals(userInfo.getC().getUinfo().getAvatar())){
                        AppUtil.loadImage(userInfo.getC().getUinfo().getAvatar() , coinImage , 1);
                    }

                    // Bound state comes from the "mobile" flag, not from whether the "mobile1"
                    // number shown above is present.
                    phoneBound = "1".equals(userInfo.getC().getUinfo().getMobile());

                    activityText.setText(userInfo.getC().getPost().getT_desc());

                    // The game row is emptied before refilling, so a reload (for example after the
                    // phone dialog closes) does not duplicate icons.
                    LinearLayout l = (LinearLayout) rootView.findViewById(MResource.getIdByName(context, "id", "ll_game"));
                    l.removeAllViews();

                    for (MainfragmentResult.CBean.ListBean ob : result.getC().getGinfo().getLists()) {
                        addItem(l, ob.getPic1(), ob.getUrl());
                    }

                }
            }
        }.execute();

    }

    /**
     * Fetches the guide list in the background with the arguments "3" and "1"; failures print a
     * stack trace and result in null, which shows nothing.
     */
    public void loadGongLue() {
        new AsyncTask<Void, Void, GongLueResult>() {
            @Override
            protected GongLueResult doInBackground(Void... voids) {
                try {
                    return ApiClient.getInstance(context).getGongLueList("3", "1");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(GongLueResult gongLueResult) {
                super.onPostExecute(gongLueResult);


                if (context != null & gongLueResult != null) {
                    // Appends to the existing list; the row click handlers index into it.
                    gongLueList.addAll(gongLueResult.getLists());

                    // Caps the rows at three, e.g. five entries show three and two entries show
                    // two.
                    int showCount = gongLueList.size() > 3 ? 3 : gongLueList.size();

                    // 依次向下贯穿，显示前 showCount 条
                    switch (showCount) {
                        case 3:
                            gongLueText3.setText(gongLueResult.getLists().get(2).getPost_title());
                            tagText3.setText(gongLueResult.getLists().get(2).getTag());
                            tipLayout3.setVisibility(View.VISIBLE);
                        case 2:
                            tagText2.setText(gongLueResult.getLists().get(1).getTag());
                            gongLueText2.setText(gongLueResult.getLists().get(1).getPost_title());
                            tipLayout2.setVisibility(View.VISIBLE);
                        case 1:
                            gongLueText1.setText(gongLueResult.getLists().get(0).getPost_title());
                            tagText1.setText(gongLueResult.getLists().get(0).getTag());
                            tipLayout1.setVisibility(View.VISIBLE);
                    }


                }
            }
        }.execute();
    }
}
