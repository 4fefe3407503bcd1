/*
 * Holds int view identifiers that layout code passes to findViewById. The named literals at the
 * top are used by the recorder classes: closeButton, containerLayout, rootLayout and titleText by
 * RecorderPanel, chronometer by both classes, recordButton and stopButton by AudioRecorderView. A
 * second block holds literal values named by their id_ prefix. The remaining constants alias
 * fields of the generated R.id class. Literal values are fixed in this source, while the R.id
 * aliases take whatever values the resource build assigns.
 */
package app.resources3;

import com.synetra.R;

public final class ViewIds
{
/**
 * Each literal here must equal the id the build assigns to the matching view in the inflated
 * layout; otherwise findViewById returns null and the callers' setup throws inside their catch
 * blocks.
 */
public static final int closeButton = 2131296498;
public static final int containerLayout = 2131297041;
/**
 * Looked up in AudioRecorderView.getView and again in RecorderPanel.discardRecording, so both
 * reach the same timer.
 */
public static final int chronometer = 2131296576;
/**
 * Assigned to a Button field in AudioRecorderView, so the view with this id must be a Button or
 * the assignment throws ClassCastException.
 */
public static final int recordButton = 2131296494;
public static final int rootLayout = 2131297752;
/**
 * Assigned to an ImageView field, so the view with this id must be an ImageView.
 */
public static final int stopButton = 2131296968;
/**
 * RecorderPanel casts this view to TextView and gives it the discard listener.
 */
public static final int titleText = 2131296538;

/**
 * These literal values never change with a resource rebuild, unlike the R.id references below.
 */
public static final int id_7f090003 = 2131296259;
public static final int id_7f090006 = 2131296262;
public static final int id_7f09007f = 2131296383;
public static final int id_7f09009f = 2131296415;
public static final int id_7f0900ab = 2131296427;
public static final int id_7f0900b0 = 2131296432;
public static final int id_7f0903a6 = 2131297190;
public static final int id_7f0903a7 = 2131297191;
public static final int id_7f0903a8 = 2131297192;
public static final int id_7f0903a9 = 2131297193;
public static final int id_7f0903aa = 2131297194;
public static final int id_7f090620 = 2131297824;
public static final int id_7f09062b = 2131297835;
public static final int id_7f090655 = 2131297877;
public static final int id_7f090656 = 2131297878;
public static final int id_7f090685 = 2131297925;
public static final int id_7f0903bc = 2131297212;
public static final int id_7f0903be = 2131297214;
public static final int id_7f0903bf = 2131297215;
public static final int id_7f0903c0 = 2131297216;
public static final int id_7f0903c2 = 2131297218;
public static final int id_7f0903d8 = 2131297240;
public static final int id_7f0903da = 2131297242;
public static final int id_7f090692 = 2131297938;
public static final int id_7f09069c = 2131297948;
public static final int id_7f09069d = 2131297949;
public static final int id_7f09069f = 2131297951;
public static final int id_7f0906a0 = 2131297952;
public static final int id_7f0906a2 = 2131297954;
public static final int id_7f0906a3 = 2131297955;
public static final int id_7f090452 = 2131297362;
public static final int id_7f090453 = 2131297363;
public static final int id_7f090454 = 2131297364;
public static final int id_7f090463 = 2131297379;
public static final int id_7f09046b = 2131297387;
public static final int id_7f09048b = 2131297419;
public static final int id_7f090496 = 2131297430;
public static final int id_7f09049a = 2131297434;
public static final int id_7f0904a8 = 2131297448;
public static final int id_7f0904ab = 2131297451;
public static final int id_7f0904c0 = 2131297472;
public static final int id_7f0904c6 = 2131297478;
public static final int id_7f0904d2 = 2131297490;
public static final int id_7f0904d3 = 2131297491;
public static final int id_7f0904d4 = 2131297492;
public static final int id_7f0904d5 = 2131297493;
public static final int id_7f0904d7 = 2131297495;
public static final int id_7f0904d8 = 2131297496;
public static final int id_7f0904f5 = 2131297525;
public static final int id_7f0904fb = 2131297531;
public static final int id_7f090529 = 2131297577;
public static final int id_7f090537 = 2131297591;
public static final int id_7f09053c = 2131297596;
public static final int id_7f09053e = 2131297598;
public static final int id_7f09053f = 2131297599;
public static final int id_7f09054d = 2131297613;
public static final int id_7f090554 = 2131297620;
public static final int id_7f09055d = 2131297629;
public static final int id_7f090560 = 2131297632;
public static final int id_7f090561 = 2131297633;
public static final int id_7f090562 = 2131297634;
public static final int id_7f09056d = 2131297645;
public static final int id_7f09056e = 2131297646;
public static final int id_7f090593 = 2131297683;
public static final int id_7f0902f1 = 2131297009;
public static final int id_7f0902f6 = 2131297014;
public static final int id_7f0905ce = 2131297742;
public static final int id_7f0905da = 2131297754;
public static final int id_7f0905db = 2131297755;
public static final int id_7f0905e6 = 2131297766;
public static final int id_7f0905e7 = 2131297767;
public static final int id_7f0901d7 = 2131296727;
public static final int id_7f0901d9 = 2131296729;
public static final int id_7f0901f7 = 2131296759;
public static final int id_7f090214 = 2131296788;
public static final int id_7f090227 = 2131296807;
public static final int id_7f09022e = 2131296814;
public static final int id_7f09022f = 2131296815;
public static final int id_7f090233 = 2131296819;
public static final int id_7f090234 = 2131296820;
public static final int id_7f090236 = 2131296822;
public static final int id_7f09023d = 2131296829;
public static final int id_7f090241 = 2131296833;
public static final int id_7f09027a = 2131296890;
public static final int id_7f090284 = 2131296900;
public static final int id_7f090286 = 2131296902;
public static final int id_7f09028d = 2131296909;
public static final int id_7f09028e = 2131296910;
public static final int id_7f090292 = 2131296914;
public static final int id_7f0902c3 = 2131296963;
public static final int id_7f0902c4 = 2131296964;
public static final int id_7f0902ca = 2131296970;
public static final int id_7f0902ce = 2131296974;
public static final int id_7f0902cf = 2131296975;
public static final int id_7f0902d0 = 2131296976;
public static final int id_7f0902f0 = 2131297008;
public static final int id_7f090323 = 2131297059;
public static final int id_7f090351 = 2131297105;
public static final int id_7f0903a4 = 2131297188;
public static final int id_7f09010b = 2131296523;
public static final int id_7f09010c = 2131296524;
public static final int id_7f09010d = 2131296525;
public static final int id_7f09010e = 2131296526;
public static final int id_7f090119 = 2131296537;
public static final int id_7f09011b = 2131296539;
public static final int id_7f09012c = 2131296556;
public static final int id_7f09013f = 2131296575;
public static final int id_7f09014a = 2131296586;
public static final int id_7f0906af = 2131297967;
public static final int id_7f090169 = 2131296617;
public static final int id_7f0906b0 = 2131297968;
public static final int id_7f09016a = 2131296618;
public static final int id_7f0906b2 = 2131297970;
public static final int id_7f09016e = 2131296622;
public static final int id_7f0906b4 = 2131297972;
public static final int id_7f09019b = 2131296667;
public static final int id_7f0906cd = 2131297997;
public static final int id_7f09019d = 2131296669;
public static final int id_7f0901bc = 2131296700;
public static final int id_7f0901d3 = 2131296723;
    /**
     * From here on each constant copies an R.id field, so its value follows the generated R class.
     */
    public static final int playButton = R.id.playButton;
    public static final int pauseButton = R.id.pauseButton;
    public static final int audioSeekBar = R.id.audioSeekBar;
    public static final int audioTime = R.id.audioTime;
    public static final int attachmentContent = R.id.attachmentContent;
    public static final int attachmentImage = R.id.attachmentImage;
    public static final int attachmentProgress = R.id.attachmentProgress;
    public static final int attachmentMediaContainer = R.id.attachmentMediaContainer;
/**
 * These constants keep the same names as their R.id fields.
 */
public static final int attachmentLayout = R.id.attachmentLayout;
public static final int avatar = R.id.avatar;
public static final int bubbleLayout = R.id.bubbleLayout;
public static final int centerBubble = R.id.centerBubble;
public static final int contentLayout = R.id.contentLayout;
public static final int deletedLayout = R.id.deletedLayout;
public static final int deletedText = R.id.deletedText;
public static final int fileContainer = R.id.fileContainer;
public static final int fileIcon = R.id.fileIcon;
public static final int fileNameText = R.id.fileNameText;
public static final int leftBubble = R.id.leftBubble;
public static final int linkText = R.id.linkText;
public static final int messageBody = R.id.messageBody;
public static final int previewContainer = R.id.previewContainer;
public static final int progressBar = R.id.progressBar;
public static final int rightBubble = R.id.rightBubble;
public static final int senderName = R.id.senderName;
public static final int statusText = R.id.statusText;
public static final int timeText = R.id.timeText;
/**
 * recycler_view and recyclerView at 577 refer to two distinct R.id fields.
 */
public static final int recycler_view = R.id.recycler_view;
public static final int avatarView = R.id.avatarView;
/**
 * Separate from the literal closeButton at 382; this one follows R.id.closeButtonId.
 */
public static final int closeButtonId = R.id.closeButtonId;
public static final int labelView = R.id.labelView;
public static final int messageText = R.id.messageText;
public static final int statusView = R.id.statusView;
public static final int subtitleView = R.id.subtitleView;
public static final int backButton = R.id.backButton;
public static final int captionLayout = R.id.captionLayout;
public static final int captionText = R.id.captionText;
public static final int expandButton = R.id.expandButton;
public static final int footerLayout = R.id.footerLayout;
public static final int gifImage = R.id.gifImage;
public static final int messageInput = R.id.messageInput;
public static final int sendButton = R.id.sendButton;
public static final int sheetContainer = R.id.sheetContainer;
public static final int topContainer = R.id.topContainer;
public static final int touchImage = R.id.touchImage;
public static final int typeIcon = R.id.typeIcon;
    public static final int toolbar = R.id.toolbar;
    /**
     * The constant's name differs from the R field it copies, here appBarLayout; gifView, seekBar
     * and touchOverlay below are renamed the same way.
     */
    public static final int appBar = R.id.appBarLayout;
    public static final int touchImageView = R.id.touchImageView;
    public static final int gifView = R.id.gifImageView;
    public static final int videoView = R.id.videoView;
    /**
     * Refers to R.id.contentLayout, the same field as contentLayout at 522, so both names find the
     * same view.
     */
    public static final int touchOverlay = R.id.contentLayout;
    public static final int controlsLayout = R.id.controlsLayout;
    /**
     * Copies R.id.videoSeekBar, separate from audioSeekBar at 512.
     */
    public static final int seekBar = R.id.videoSeekBar;
    public static final int playPauseButton = R.id.playPauseButton;
    public static final int rightIcon = R.id.rightIcon;
    public static final int leftIcon = R.id.leftIcon;
    public static final int headerText = R.id.headerText;
    public static final int subtitleText = R.id.subtitleText;
    public static final int selectAllBox = R.id.selectAllBox;
    public static final int searchField = R.id.searchField;
    public static final int searchButton = R.id.searchButton;
    public static final int headerBar = R.id.headerBar;
    public static final int loadingIcon = R.id.loadingIcon;
    public static final int fab = R.id.fab;
    public static final int actionButton = R.id.actionButton;
    public static final int bottomBar = R.id.bottomBar;
    public static final int recyclerView = R.id.recyclerView;
    public static final int pickImages = R.id.pickImages;
    public static final int pickVideos = R.id.pickVideos;
    public static final int pickFiles = R.id.pickFiles;
    public static final int cameraOptionLayout = R.id.cameraOptionLayout;
    public static final int cameraButton = R.id.cameraButton;
    public static final int attachButton = R.id.attachButton;
    public static final int emojiButton = R.id.emojiButton;
    public static final int formatToolbar = R.id.formatToolbar;
    public static final int attachmentContainer = R.id.attachmentContainer;
    public static final int boldButton = R.id.boldButton;
    public static final int italicButton = R.id.italicButton;
    public static final int replyBar = R.id.replyBar;
    public static final int dismissReplyButton = R.id.dismissReplyButton;
    public static final int replyText = R.id.replyText;
    public static final int recipientTabs = R.id.recipientTabs;
    public static final int tabFirst = R.id.tabFirst;
    public static final int tabSecond = R.id.tabSecond;
    public static final int quoteBar = R.id.quoteBar;
    public static final int quoteCloseButton = R.id.quoteCloseButton;
    /**
     * Same-name aliases of R.id.panel_root and R.id.panel_container, separate from the literal
     * rootLayout and containerLayout that RecorderPanel uses.
     */
    public static final int panel_root = R.id.panel_root;
    public static final int panel_container = R.id.panel_container;
}
