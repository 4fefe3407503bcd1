package app.resource;

import com.synetra.R;

/**
 * Integer constants looked up by name. Each name ends in the hexadecimal form of its own value, so
 * the name and the value must change together.
 */
public final class ResourceIds {
    /**
     * Worked example: 0x7f09019b = 0x7f090000 + 0x19b = 2130706432 + 589824 + 411 = 2131296667.
     */
    public static final int resourceId7f09019b = 2131296667;
    public static final int resourceId7f090496 = 2131297430;
    public static final int resourceId7f09019d = 2131296669;
    public static final int resourceId7f09049a = 2131297434;
    public static final int resourceId7f0901bc = 2131296700;
    public static final int resourceId7f09049d = 2131297437;
    public static final int resourceId7f0901d5 = 2131296725;
    public static final int resourceId7f09049e = 2131297438;
    public static final int resourceId7f0901d6 = 2131296726;
    public static final int resourceId7f09049f = 2131297439;
    public static final int resourceId7f0901d7 = 2131296727;
    public static final int resourceId7f0904a1 = 2131297441;
    public static final int resourceId7f090214 = 2131296788;
    public static final int resourceId7f0904a8 = 2131297448;
    public static final int resourceId7f090217 = 2131296791;
    public static final int resourceId7f0904ab = 2131297451;
    public static final int resourceId7f09022e = 2131296814;
    public static final int resourceId7f0904ac = 2131297452;
    public static final int resourceId7f09022f = 2131296815;
    public static final int resourceId7f0904c6 = 2131297478;
    public static final int resourceId7f090233 = 2131296819;
    public static final int resourceId7f0904d2 = 2131297490;
    public static final int resourceId7f090234 = 2131296820;
    public static final int resourceId7f0904d3 = 2131297491;
    public static final int resourceId7f090236 = 2131296822;
    public static final int resourceId7f0904d4 = 2131297492;
    public static final int resourceId7f09023d = 2131296829;
    public static final int resourceId7f0904d5 = 2131297493;
    public static final int resourceId7f090241 = 2131296833;
    public static final int resourceId7f0904d7 = 2131297495;
    public static final int resourceId7f09027a = 2131296890;
    public static final int resourceId7f0904d8 = 2131297496;
    public static final int resourceId7f090284 = 2131296900;
    public static final int resourceId7f0904f5 = 2131297525;
    public static final int resourceId7f090286 = 2131296902;
    public static final int resourceId7f09053e = 2131297598;
    public static final int resourceId7f09028d = 2131296909;
    public static final int resourceId7f09053f = 2131297599;
    public static final int resourceId7f09028e = 2131296910;
    public static final int resourceId7f090554 = 2131297620;
    public static final int resourceId7f0902bb = 2131296955;
    public static final int resourceId7f090562 = 2131297634;
    public static final int resourceId7f0902c3 = 2131296963;
    public static final int resourceId7f090564 = 2131297636;
    public static final int resourceId7f0902c4 = 2131296964;
    public static final int resourceId7f090565 = 2131297637;
    public static final int resourceId7f0902c8 = 2131296968;
    public static final int resourceId7f090568 = 2131297640;
    public static final int resourceId7f0902ca = 2131296970;
    public static final int resourceId7f090569 = 2131297641;
    public static final int resourceId7f0902ce = 2131296974;
    public static final int resourceId7f09056a = 2131297642;
    /**
     * Lowest value in the table: 0x7f090000 + 3 = 2131296259. Declaration order is not numeric and
     * has no effect, since every access is by name.
     */
    public static final int resourceId7f090003 = 2131296259;
    public static final int resourceId7f0902cf = 2131296975;
    public static final int resourceId7f09056c = 2131297644;
    public static final int resourceId7f090006 = 2131296262;
    public static final int resourceId7f0902d0 = 2131296976;
    public static final int resourceId7f090596 = 2131297686;
    public static final int resourceId7f09007f = 2131296383;
    public static final int resourceId7f0902db = 2131296987;
    public static final int resourceId7f0905ce = 2131297742;
    public static final int resourceId7f09009f = 2131296415;
    public static final int resourceId7f0902f0 = 2131297008;
    public static final int resourceId7f0905d8 = 2131297752;
    public static final int resourceId7f0900a8 = 2131296424;
    public static final int resourceId7f0902f1 = 2131297009;
    public static final int resourceId7f0905da = 2131297754;
    public static final int resourceId7f0900ab = 2131296427;
    public static final int resourceId7f0902f6 = 2131297014;
    public static final int resourceId7f0905e6 = 2131297766;
    public static final int resourceId7f0900b0 = 2131296432;
    public static final int resourceId7f0902fa = 2131297018;
    public static final int resourceId7f0905e7 = 2131297767;
    public static final int resourceId7f0900ec = 2131296492;
    public static final int resourceId7f090311 = 2131297041;
    public static final int resourceId7f09062b = 2131297835;
    public static final int resourceId7f0900ed = 2131296493;
    public static final int resourceId7f090323 = 2131297059;
    public static final int resourceId7f09062c = 2131297836;
    public static final int resourceId7f0900ee = 2131296494;
    public static final int resourceId7f090336 = 2131297078;
    public static final int resourceId7f09063e = 2131297854;
    public static final int resourceId7f0900f2 = 2131296498;
    public static final int resourceId7f0903bc = 2131297212;
    public static final int resourceId7f090644 = 2131297860;
    public static final int resourceId7f09010b = 2131296523;
    public static final int resourceId7f0903be = 2131297214;
    public static final int resourceId7f090655 = 2131297877;
    public static final int resourceId7f09010c = 2131296524;
    public static final int resourceId7f0903c0 = 2131297216;
    public static final int resourceId7f090656 = 2131297878;
    public static final int resourceId7f09010e = 2131296526;
    public static final int resourceId7f0903c2 = 2131297218;
    public static final int resourceId7f090685 = 2131297925;
    public static final int resourceId7f090119 = 2131296537;
    public static final int resourceId7f0903d7 = 2131297239;
    public static final int resourceId7f090691 = 2131297937;
    public static final int resourceId7f09011a = 2131296538;
    public static final int resourceId7f0903da = 2131297242;
    public static final int resourceId7f090692 = 2131297938;
    public static final int resourceId7f09011b = 2131296539;
    public static final int resourceId7f090446 = 2131297350;
    public static final int resourceId7f09069d = 2131297949;
    public static final int resourceId7f090122 = 2131296546;
    public static final int resourceId7f090455 = 2131297365;
    public static final int resourceId7f09069e = 2131297950;
    public static final int resourceId7f090123 = 2131296547;
    public static final int resourceId7f090463 = 2131297379;
    public static final int resourceId7f0906af = 2131297967;
    public static final int resourceId7f09012c = 2131296556;
    public static final int resourceId7f09046b = 2131297387;
    public static final int resourceId7f0906b0 = 2131297968;
    public static final int resourceId7f09013f = 2131296575;
    public static final int resourceId7f09046e = 2131297390;
    public static final int resourceId7f0906b2 = 2131297970;
    public static final int resourceId7f090140 = 2131296576;
    public static final int resourceId7f09046f = 2131297391;
    public static final int resourceId7f0906b4 = 2131297972;
    public static final int resourceId7f09014a = 2131296586;
    public static final int resourceId7f090470 = 2131297392;
    public static final int resourceId7f0906c9 = 2131297993;
    public static final int resourceId7f090169 = 2131296617;
    public static final int resourceId7f090471 = 2131297393;
    /**
     * Highest value in the table: 0x7f090000 + 0x6cd (1741) = 2131297997. Every value lies between
     * 2131296256 and 2131362815, because only the last four hex digits vary.
     */
    public static final int resourceId7f0906cd = 2131297997;
    public static final int resourceId7f09016a = 2131296618;
    public static final int resourceId7f090473 = 2131297395;
    public static final int resourceId7f09016e = 2131296622;
    /**
     * Field names must be unique, and each name encodes its value, so no two constants share a
     * value.
     */
    public static final int resourceId7f09048b = 2131297419;
    public static final int playButton = R.id.playButton;
    public static final int pauseButton = R.id.pauseButton;
    public static final int seekBar = R.id.audioSeekBar;
    public static final int timeLabel = R.id.audioTime;
    public static final int stopButton = R.id.resourceId7f0902c8;
    public static final int linkScrollView = R.id.linkScrollView;
    public static final int linkContainer = R.id.linkContainer;
    public static final int linkUrlField = R.id.linkUrlField;
    public static final int linkErrorText = R.id.linkErrorText;
    public static final int linkSubmitButton = R.id.linkSubmitButton;
    public static final int linkCloseButton = R.id.linkCloseButton;
    public static final int cancelIcon = R.id.cancelIcon;
    public static final int cancelText = R.id.cancelText;
    public static final int recordRoot = R.id.recordRoot;
    public static final int recordContainer = R.id.recordContainer;
    public static final int recordTimer = R.id.recordTimer;
    public static final int recordIndicator = R.id.recordIndicator;
    public static final int recordStop = R.id.recordStop;
    public static final int mediaContainer = R.id.mediaContainer;
    public static final int infoLayout = R.id.infoLayout;
    public static final int touchImageView = R.id.touchImageView;
    public static final int closeButton = R.id.closeButton;
    public static final int shareButton = R.id.shareButton;
    public static final int gifImageView = R.id.gifImageView;
    public static final int loadingProgress = R.id.loadingProgress;
    public static final int progressIcon = R.id.progressIcon;
    public static final int appBarLayout = R.id.appBarLayout;
    public static final int contentLayout = R.id.contentLayout;
    public static final int controlsLayout = R.id.controlsLayout;
    public static final int loadingProgressBar = R.id.loadingProgressBar;
    public static final int playPauseButton = R.id.playPauseButton;
    public static final int toolbar = R.id.toolbar;
    public static final int videoSeekBar = R.id.videoSeekBar;
    public static final int videoTimeText = R.id.videoTimeText;
    public static final int videoView = R.id.videoView;
    public static final int participantRowLayout = R.id.participantRowLayout;
    public static final int participantName = R.id.participantName;
    public static final int participantRole = R.id.participantRole;
    public static final int participantCount = R.id.participantCount;
    public static final int participantAvatar = R.id.participantAvatar;
    public static final int participantKickButton = R.id.participantKickButton;
    public static final int participantMuteButton = R.id.participantMuteButton;
    public static final int messageEdit = R.id.messageEdit;
    public static final int photoButton = R.id.photoButton;
    public static final int videoButton = R.id.videoButton;
    public static final int fileButton = R.id.fileButton;
    public static final int cameraButton = R.id.cameraButton;
    public static final int listLayout = R.id.listLayout;
    public static final int okButton = R.id.okButton;
    public static final int attachButton = R.id.attachButton;
    public static final int linkButton = R.id.linkButton;
    public static final int emojiButton = R.id.emojiButton;
    public static final int attachmentsButton = R.id.attachmentsButton;
    public static final int sendButton = R.id.sendButton;
    public static final int inputRow = R.id.inputRow;
    public static final int toolsLayout = R.id.toolsLayout;
    public static final int boldToggle = R.id.boldToggle;
    public static final int italicToggle = R.id.italicToggle;
    public static final int attachBar = R.id.attachBar;
    public static final int filterIcon = R.id.filterIcon;
    public static final int filterArrow = R.id.filterArrow;
    public static final int filterLabel = R.id.filterLabel;
    public static final int replyBar = R.id.replyBar;
    public static final int replyCloseButton = R.id.replyCloseButton;
    public static final int replyText = R.id.replyText;
    public static final int tabLayout = R.id.tabLayout;
    public static final int tabFirst = R.id.tabFirst;
    public static final int tabSecond = R.id.tabSecond;
    public static final int participantRecycler = R.id.participantRecycler;
    public static final int popupAnchor = R.id.popupAnchor;
    public static final int bottomSheetFrame = com.google.android.material.R.id.design_bottom_sheet;
    public static final int menuButton = R.id.participantKickButton;
    public static final int fileNameText = R.id.fileNameText;
    public static final int fileIcon = R.id.fileIcon;
    public static final int removeFileButton = R.id.removeFileButton;
    public static final int filesRecyclerView = R.id.filesRecyclerView;
    public static final int resourceIdContainer = R.id.attachmentPlayerContainer;
    public static final int resourceIdImage = R.id.attachmentViewImage;
    public static final int resourceIdProgress = R.id.attachmentViewProgress;
    public static final int resourceIdOverlay = R.id.attachmentOverlay;
}
