/*
 * Hosts a two-half photo camera screen: it wires the toolbar, template list, album, shutter and
 * next buttons around a CameraView and keeps one IMPiTuMessage describing the left and right
 * halves. Each finished capture reports an action plus left and right sources, which either create
 * the message or update it, and a message whose halves both hold real photos is handed to
 * ImageDecoder. The view's status listener switches which option bars, lists and buttons are
 * visible. Panel actions go out through OnPanelActionListener, and setPiTuTemplate can preload an
 * existing message before any capture.
 */
package com.norvilia.loveyou.module.pinTuCamera.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalriria.leankit.model.message.IMPiTuMessage;
import com.dalriria.leankit.model.message.MessageFactory;
import com.dalriria.leankit.model.message.file.IMHalfPiTu;
import com.norvilia.loveyou.ui.listview.feature.PullRefreshFeature;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.module.app.imageloader.ImageLoader;
import com.norvilia.loveyou.module.app.imageloader.ImageSize;
import com.norvilia.loveyou.module.im.util.PiTuTemplate;
import com.norvilia.loveyou.module.pinTuCamera.adapter.TemplateAdapter;
import com.norvilia.loveyou.module.pinTuCamera.base.AspectRatio;
import com.norvilia.loveyou.module.pinTuCamera.decode.ImageDecoder;
import com.norvilia.loveyou.module.pinTuCamera.decode.PiTuStorage;
import com.norvilia.loveyou.ui.listview.WMFeatureListView;
import com.norvilia.loveyou.utils.StringUtils;
import com.norvilia.loveyou.utils.ToastUtils;

public class CameraPanel extends RelativeLayout {

    static final String TAG = CameraPanel.class.getSimpleName();

    private CameraView cameraView;

    private RelativeLayout takePictureLayout;
    private ImageView takePictureButton;

    private ImageView albumButton;

    private TextView nextButton;

    private WMFeatureListView templateList;

    /**
     * Activity finished by handleBack when the camera declines the back step; if it is never set,
     * back does nothing beyond the camera call.
     */
    private Activity host;

    /**
     * Receiver of close, album and next actions; every click path checks it for null, so it may be
     * set late or not at all.
     */
    private OnPanelActionListener listener;

    private TemplateAdapter templateAdapter;
    private PiTuTemplate template;

    /**
     * Shared message state: null until the first capture or setPiTuTemplate, then rebuilt once and
     * afterwards edited in place by updateMessage.
     */
    private IMPiTuMessage message;

    private RelativeLayout previewOptionLayout;
    private RelativeLayout guideOptionLayout;
    private ImageView closeButton;
    private ImageView faceButton;
    private ImageView flashButton;
    private ImageView gridButton;
    private ImageView backButton;

    /**
     * Parallel to FLASH_ICONS by index, so the mode sent to the camera and the icon shown always
     * move together.
     */
    private static final int[] FLASH_MODES = new int[] {
            3,
            0,
            1,
    };
    private static final int[] FLASH_ICONS = new int[] {
            R.drawable.ic_flash_auto,
            R.drawable.ic_flash_off,
            R.drawable.ic_flash_on,
    };

    private static final int[] FLASH_LABELS = new int[] {
            R.string.flash_auto,
            R.string.flash_off,
            R.string.flash_on,
    };

    /**
     * Starts at 0, the first entry of the flash arrays, and only the flash button changes it.
     */
    private int flashIndex;

    /**
     * Location written into captured halves; initViews sets it to an empty string, so halves get
     * "" until setAddress is called.
     */
    private String address;

    public CameraPanel(Context context) {
        this(context, null);
    }

    public CameraPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflation must come before initViews, because every findViewById there reads the
        // inflated layout.
        inflate(context, R.layout.camera_panel, this);
        initViews();
    }

    /**
     * Edits the existing message in place: each half is either a template background or a photo
     * path, and only the half named by the action (1 left, 2 right) gets the address and status 1.
     */
    private void updateMessage(int action, String left, String right) {
        IMHalfPiTu leftMsg = message.leftPiTu();
        IMHalfPiTu rightMsg = message.rightPiTu();

        // Sources starting with "bg_template" are template backgrounds, so the image field holds
        // the name, the source address is cleared and the half counts as not filled.
        if (left.startsWith("bg_template")) {
            leftMsg.setImage(left);
            leftMsg.setSourceAddr("");
            leftMsg.setStatus(0);
        } else {
            leftMsg.setImage("");
            leftMsg.setSourceAddr(left);
            // Location is recorded only for the half just captured, so a photo kept from an
            // earlier capture keeps its earlier location.
            if (action == 1) {
                leftMsg.setLocation(address);
            }
            if (action == 0) {
                leftMsg.setStatus(0);
            } else if (action == 1) {
                leftMsg.setStatus(1);
            }
            // The date is refreshed on every update of a photo half, including one that was not
            // captured in this call.
            leftMsg.setDate(System.currentTimeMillis());
        }
        if (right.startsWith("bg_template")) {
            rightMsg.setImage(right);
            rightMsg.setSourceAddr("");
            rightMsg.setStatus(0);
        } else {
            rightMsg.setImage("");
            rightMsg.setSourceAddr(right);
            if (action == 2) {
                rightMsg.setLocation(address);
            }
            if (action == 0) {
                rightMsg.setStatus(0);
            } else if (action == 2) {
                rightMsg.setStatus(1);
            }
            rightMsg.setDate(System.currentTimeMillis());
        }
        // The half objects are serialized back to JSON; without this the edits above would not
        // reach the message.
        message.setLeft(leftMsg.toJson());
        message.setRight(rightMsg.toJson());

        // Complete only when both halves hold real photos
        if (action != 0 && (action != 1 || !right.startsWith("bg_template"))
                && (action != 2 || !left.startsWith("bg_template"))) {
            // Example: action 1 with right "/a.jpg" passes both clauses and is complete, while
            // action 1 with right "bg_template_x" fails the second clause; action 0 is never
            // complete.
            message.setIsComplete(1);

            // Completion is set before decoding, and the callback either stores the decoded path
            // or reverts the message to incomplete.
            ImageDecoder.decode(getContext(), left, right, new ImageDecoder.DecodeCallback() {
                @Override
                public void onFailure(String path) {
                    // A failed decode undoes the earlier setIsComplete(1) and clears any combined
                    // source.
                    message.setIsComplete(0);
                    message.setCompleteSource("");
                }

                @Override
                public void onSuccess(String path, String source) {
                    message.setCompleteSource(path);
                }
            });
        } else {
            // Clearing the combined source here keeps an earlier decoded path from surviving once
            // a half falls back to a template.
            message.setIsComplete(0);
            message.setCompleteSource("");
        }
    }


    /**
     * Creates a fresh message for the first capture; unlike updateMessage, any non-zero action
     * marks every photo half status 1 and stamps the address on each, and the result always starts
     * incomplete.
     */
    private IMPiTuMessage buildMessage(int action, String left, String right) {
        IMHalfPiTu leftMsg = new IMHalfPiTu();
        if (left.startsWith("bg_template")) {
            leftMsg.setImage(left);
            leftMsg.setSourceAddr("");
            leftMsg.setStatus(0);
        } else {
            if (action == 0) {
                leftMsg.setStatus(0);
            } else {
                leftMsg.setStatus(1);
            }
            leftMsg.setImage("");
            leftMsg.setSourceAddr(left);
            leftMsg.setDate(System.currentTimeMillis());
            leftMsg.setLocation(address);
        }
        IMHalfPiTu rightMsg = new IMHalfPiTu();
        if (right.startsWith("bg_template")) {
            rightMsg.setImage(right);
            rightMsg.setSourceAddr("");
            rightMsg.setStatus(0);
        } else {
            if (action == 0) {
                rightMsg.setStatus(0);
            } else {
                rightMsg.setStatus(1);
            }
            rightMsg.setImage("");
            rightMsg.setSourceAddr(right);
            rightMsg.setDate(System.currentTimeMillis());
            rightMsg.setLocation(address);
        }
        // Both halves go to the factory as objects, while the other arguments are fixed at 0 and
        // empty strings.
        IMPiTuMessage message = MessageFactory.createPiTuMessage(0, "", "", leftMsg, rightMsg);
        message.setIsComplete(0);
        message.setCompleteSource("");

        return message;
    }

    /**
     * Runs once from the constructor; listeners registered here read fields such as message and
     * listener when they fire, so later setter calls still take effect.
     */
    private void initViews() {

        address  = "";
        previewOptionLayout = (RelativeLayout) findViewById(R.id.option_preview_layout);
        guideOptionLayout = (RelativeLayout) findViewById(R.id.option_guide_layout);
        closeButton = (ImageView) findViewById(R.id.close_btn);
        faceButton = (ImageView) findViewById(R.id.face_btn);
        gridButton = (ImageView) findViewById(R.id.grid_btn);
        flashButton = (ImageView) findViewById(R.id.flash_btn);
        backButton = (ImageView) findViewById(R.id.back_btn);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPanelAction(0, null);
                }
            }
        });
        faceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any facing value other than 1 switches to 1, so the button always toggles
                // between 1 and 0.
                cameraView.setFacing(cameraView.getFacing() == 1 ? 0 : 1);
            }
        });
        gridButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gridButton.setImageResource(
                        cameraView.toggleGridLines() ? R.drawable.ic_grid_on : R.drawable.ic_grid_off
                );
            }
        });
        flashButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: starting at 0, clicks give indexes 1, 2, then wrap to 0, because the
                // modulus is the array length 3.
                flashIndex = (flashIndex + 1) % FLASH_MODES.length;

                flashButton.setImageResource(FLASH_ICONS[flashIndex]);
                cameraView.setFlash(FLASH_MODES[flashIndex]);
            }
        });

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });

        cameraView = (CameraView) findViewById(R.id.camera_view);
        takePictureLayout = (RelativeLayout) findViewById(R.id.take_picture_layout);
        templateList = (WMFeatureListView) findViewById(R.id.template_list);
        templateList.addFeature(new PullRefreshFeature(getContext()));

        templateAdapter = new TemplateAdapter(getContext());
        templateList.setAdapter(templateAdapter);

        template = new PiTuTemplate();
        templateAdapter.setTemplates(PiTuTemplate.templates);
        templateAdapter.setOnTemplateSelectListener(new TemplateAdapter.OnTemplateSelectListener() {
            @Override
            public void onTemplateSelected(PiTuTemplate.Template template) {
                // The lambda parameter shadows the template field, so only the camera view
                // receives the selected template.
                cameraView.setTemplate(template);
            }
        });
        nextButton = (TextView) findViewById(R.id.next);
        albumButton = (ImageView) findViewById(R.id.album);

        // The album shortcut exists only when a last image path is stored; otherwise the button is
        // hidden and never gets a click listener.
        String pituStorage = PiTuStorage.getLastImagePath(getContext());
        if (!StringUtils.isEmpty(pituStorage))
        {
            ImageLoader.getInstance().displayPlaceholder(albumButton, ImageSize.SIZE_SSS, pituStorage, R.drawable.list_default_bg);
            albumButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPanelAction(1, null);
                    }
                }
            });
        } else {
            albumButton.setVisibility(GONE);
        }

        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Sends the current message, which is null if no capture has finished and
                    // setPiTuTemplate was not given a message.
                    listener.onPanelAction(2, message);
                }
            }
        });
        takePictureButton = (ImageView) findViewById(R.id.take_picture);
        takePictureButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shutter only starts the camera when it is not already previewing; a second
                // tap during preview does nothing here.
                if (!cameraView.isPreviewing()) {
                    cameraView.start();
                }
            }
        });
        // Every finished capture shows the next button, then creates the message on the first
        // result and edits it after that.
        cameraView.setOnTakeFinishListener(new PreviewView.TakeFinishListener() {

            @Override
            public void onTakeFinish(int action, String left, String right) {
                nextButton.setVisibility(VISIBLE);
                if (message == null) {
                    message = buildMessage(action, left, right);
                } else {
                    updateMessage(action, left, right);
                }
            }
        });
        cameraView.addStatusListener(new PreviewView.StatusListener() {
            @Override
            public void onStatusChanged(@PreviewView.PreviewStatus int status) {
                // Statuses 0 to 2 show the guide bar and hide the grid, 3 to 5 show the shutter
                // bar and hide the next button, and 6 to 8 show the shutter bar without changing
                // the next button.
                switch (status) {
                    case 0:
                        guideOptionLayout.setVisibility(VISIBLE);
                        previewOptionLayout.setVisibility(GONE);
                        // The grid overlay is hidden only in statuses 0 to 2, so its grid-button
                        // state carries over through the later statuses.
                        cameraView.getGridView().setVisibility(GONE);
                        takePictureLayout.setVisibility(GONE);
                        templateList.setVisibility(VISIBLE);
                        break;
                    case 1:
                        takePictureLayout.setVisibility(GONE);
                        templateList.setVisibility(VISIBLE);
                        guideOptionLayout.setVisibility(VISIBLE);
                        previewOptionLayout.setVisibility(GONE);
                        cameraView.getGridView().setVisibility(GONE);
                        break;
                    case 2:
                        // INVISIBLE keeps the shutter bar's space in the layout, unlike the GONE
                        // used for statuses 0 and 1.
                        takePictureLayout.setVisibility(INVISIBLE);
                        templateList.setVisibility(GONE);
                        guideOptionLayout.setVisibility(VISIBLE);
                        previewOptionLayout.setVisibility(GONE);
                        cameraView.getGridView().setVisibility(GONE);
                        break;
                    case 3:
                        takePictureLayout.setVisibility(VISIBLE);
                        templateList.setVisibility(GONE);
                        nextButton.setVisibility(GONE);
                        guideOptionLayout.setVisibility(GONE);
                        previewOptionLayout.setVisibility(VISIBLE);
                        break;
                    case 4:
                        takePictureLayout.setVisibility(VISIBLE);
                        templateList.setVisibility(GONE);
                        nextButton.setVisibility(GONE);
                        guideOptionLayout.setVisibility(GONE);
                        previewOptionLayout.setVisibility(VISIBLE);
                        break;
                    case 5:
                        takePictureLayout.setVisibility(VISIBLE);
                        templateList.setVisibility(GONE);
                        nextButton.setVisibility(GONE);
                        guideOptionLayout.setVisibility(GONE);
                        previewOptionLayout.setVisibility(VISIBLE);
                        break;
                    case 6:
                        guideOptionLayout.setVisibility(GONE);
                        previewOptionLayout.setVisibility(VISIBLE);
                        takePictureLayout.setVisibility(VISIBLE);
                        templateList.setVisibility(GONE);
                        break;
                    case 7:
                    case 8:
                        guideOptionLayout.setVisibility(GONE);
                        previewOptionLayout.setVisibility(VISIBLE);
                        takePictureLayout.setVisibility(VISIBLE);
                        templateList.setVisibility(GONE);
                        break;
                    default:
                        break;
                }
            }
        });

    }

    public void setPreviewSources(String left, String right) {
        cameraView.setPreviewStrings(left, right);
    }

    /**
     * Always reports the back press as handled; the host activity is finished only when
     * takePicture returns false.
     */
    public boolean handleBack() {
        if (!cameraView.takePicture()) {
            if (host != null) {
                host.finish();
            }
        }
        return true;
    }

    public AspectRatio getAspectRatio() {
        return cameraView.getAspectRatio();
    }

    public int getPreviewType() {
        return cameraView.getPreviewType();
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setHost(Activity host) {
        this.host = host;
    }

    public void setListener(OnPanelActionListener listener) {
        this.listener = listener;
    }

    /**
     * Loads an existing message into the panel; a null argument leaves the panel unchanged.
     */
    public void setPiTuTemplate(IMPiTuMessage pitu) {
        if (pitu != null) {
            message = pitu;
            IMHalfPiTu leftMsg = message.leftPiTu();
            IMHalfPiTu rightMsg = message.rightPiTu();

            PiTuTemplate.Template template = new PiTuTemplate.Template();
            // Each preview side uses the template image name when present and otherwise falls back
            // to the photo source address.
            template.left = StringUtils.isEmpty(leftMsg.getImage()) ? leftMsg.getSourceAddr() : leftMsg.getImage();
            template.right = StringUtils.isEmpty(rightMsg.getImage()) ? rightMsg.getSourceAddr() : rightMsg.getImage();

            // When both halves have status 1, only a toast is shown and the camera preview status
            // is not changed.
            if (leftMsg.getStatus() == 1 && rightMsg.getStatus() == 1) {
                ToastUtils.showToast(R.string.already_finish_pintu);
            } else {
                // Example: left status 1 and right 0 picks 5, left 0 and right 1 picks 4, and
                // neither filled keeps 2.
                int progressStatus = 2;
                if (leftMsg.getStatus() == 1) {
                    progressStatus = 5;
                } else if (rightMsg.getStatus() == 1) {
                    progressStatus = 4;
                }
                cameraView.setPreviewStatus(progressStatus, template);
                // The intercept listener returns true on every call, with no condition.
                cameraView.setInterceptListener(new CameraView.InterceptListener() {
                    @Override
                    public boolean shouldIntercept() {
                        return true;
                    }
                });
            }
        }
    }

    // action: 0 = close, 1 = album, 2 = next
    public static interface OnPanelActionListener {

        /**
         * The data argument is null for close and album, and the current message for next.
         */
        void onPanelAction(int action, Object data);

    }

}
