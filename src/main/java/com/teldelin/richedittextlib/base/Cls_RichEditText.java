/*
 * An editable text view that lets the user switch bold and italic on a selection or at the caret,
 * either through two bound toggle buttons or through two items added to the text selection menu.
 * Styles are kept as StyleSpan objects, and their span flags decide whether text typed at a span
 * edge joins it. A nested TextWatcher re-applies styles around each edit. onSelectionChanged reads
 * the styles next to the caret or across the selection back into the toggle buttons, with a
 * delayed reset held in pendingRange and resetRunnable. Pasting rewrites the clipboard through
 * RichTextUtils, and inserted text is handed to EmoticonHelper, which is created on first use.
 */
package com.teldelin.richedittextlib.base;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;
import java.util.Iterator;

import emoji.picker.EmojiSpan;

/**
 * EditText with bold / italic toggling and emoticon handling.
 */
public class Cls_RichEditText extends AppCompatEditText implements EmoticonHelper.EditTextCallbacks {
  /**
   * Used by the paste handling to reach the clipboard service; setContext can replace it after
   * construction.
   */
  Context context;

  /**
   * Menu item ids for the added Bold and Italic entries. onTextContextMenuItem tests the same
   * values, 10001 and 10002, as literals, so changing them here also needs a change there.
   */
  private final int BOLD_ITEM_ID;
  private final int ITALIC_ITEM_ID;
  private final Object[] boldMenuData;
  private final Object[] italicMenuData;
  private OnTriggerListener triggerListener;
  private OnImeBackListener imeBackListener;
  private ToggleButton boldToggle;
  private ToggleButton italicToggle;
  /**
   * Length that onTextChanged compares each insertion's count against to choose the emoticon
   * update mode; it stays 0 until setEmojiUnicodeLength is called.
   */
  private int emoticonUnicodeLength;
  private int emoticonSizeInPx;
  /**
   * Set when an insertion of exactly emoticonUnicodeLength characters is handled, so that the next
   * longer insertion skips its own emoticon pass and clears the flag.
   */
  private boolean skipNextEmoticonUpdate;
  /**
   * True from the moment the paste menu item is chosen until the next afterTextChanged; while set,
   * the watcher does no word tracking.
   */
  private boolean pasting;
  /**
   * Selection seen by the previous onSelectionChanged call, -1 before the first call; used to find
   * empty placeholder spans left at a caret the user has just moved away from.
   */
  private int lastSelStart;
  private int lastSelEnd;
  /**
   * Last non-empty selection, recorded only while spanHandlingOnTextChange is on. A caret that
   * lands on its end defers the toggle update, and beforeTextChanged takes its x as the start of
   * the replaced text.
   */
  private Point pendingRange;
  Handler handler = new Handler();
  /**
   * Style state computed by the latest onSelectionChanged; resetRunnable copies these into the
   * toggle buttons when the deferred update fires.
   */
  private boolean boldChecked;
  private boolean italicChecked;

  /**
   * When false, the watcher skips word tracking and span rebuilding, and onSelectionChanged
   * updates the buttons at once with no deferral.
   */
  private boolean spanHandlingOnTextChange;
  private final Runnable resetRunnable;
  /**
   * Created lazily by updateEmoticons; until then onCursorMoved does nothing.
   */
  public EmoticonHelper emoticonHelper;

  public interface OnTriggerListener {
    void onTriggered();
  }

  public interface OnImeBackListener {
    void onImeBack(Cls_RichEditText ctlEditText, String text);
  }

  public Cls_RichEditText(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    this.emoticonUnicodeLength = 0;
    this.emoticonSizeInPx = 0;
    this.skipNextEmoticonUpdate = false;
    this.pasting = false;
    this.lastSelStart = -1;
    this.lastSelEnd = -1;
    this.pendingRange = null;
    this.boldChecked = false;
    this.italicChecked = false;

    // Defaults: span handling on edit is enabled, and both styles start unchecked, so the first
    // deferred reset clears the buttons.
    this.spanHandlingOnTextChange = true;
    this.BOLD_ITEM_ID = 10001;
    this.ITALIC_ITEM_ID = 10002;
    // id, label when not applied, label when applied, menu order
    this.boldMenuData = new Object[]{this.BOLD_ITEM_ID, "Bold", "Non-Bold", 1};
    this.italicMenuData = new Object[]{this.ITALIC_ITEM_ID, "Italic", "Non-Italic", 2};

    // Runs on the main handler after a 300 ms delay posted in onSelectionChanged. It clears
    // pendingRange and pushes boldChecked and italicChecked into the buttons.
    this.resetRunnable = new Runnable() {
      @Override
      public void run() {
        try {
          Cls_RichEditText.this.syncToggleButtons(true);
        } catch (Exception e) {
          e.printStackTrace();
        }

      }
    };
    this.context = context;
    // Listeners are installed last, so the watcher and menu callback see fields that are already
    // initialised.
    this.setupListeners();
  }

  // Start of the word ending at position; whitespace and drawable spans act as word boundaries.
  private int findWordStart(int position, final CharSequence cs) {
    // Kept so that any exception returns the input position unchanged.
    final int originalPosition = position;
    try {
      // Adjusts the first character looked at. A whitespace character at position steps back one
      // place, so the word ending just before it is scanned. A character inside a non-empty
      // drawable span jumps to just before that span.
      if (position >= 0 && position < cs.length()) {
        if (Character.isWhitespace(cs.charAt(position))) {
          --position;
        } else if (cs instanceof Spannable) {
          final Spannable spannable = (Spannable)cs;
          final DynamicDrawableSpan[] drawableSpans = spannable.getSpans(position, position + 1, DynamicDrawableSpan.class);

          for(int i = 0; i < drawableSpans.length; ++i) {
            final DynamicDrawableSpan drawableSpan = drawableSpans[i];
            final int s = spannable.getSpanStart(drawableSpan);
            if (spannable.getSpanEnd(drawableSpan) > s) {
              position = s - 1;
              break;
            }
          }
        }
      } else if (position >= cs.length()) {
        // A position at or past the end is clamped to the last character. For "ab cd" and position
        // 5, scanning starts at 4, moves left through 'd' and 'c', stops on the space at 2, and
        // returns 3.
        position = cs.length() - 1;
      }

      // Walks left until whitespace, a character covered by a non-empty drawable span, or the
      // start of the text. For a negative input the loop never runs, so -1 returns 0.
      while(position >= 0) {
        if (Character.isWhitespace(cs.charAt(position))) {
          break;
        }

        boolean hasDrawable = false;
        if (cs instanceof Spannable) {
          final Spannable spannable = (Spannable)cs;
          final DynamicDrawableSpan[] drawableSpans = spannable.getSpans(position, position + 1, DynamicDrawableSpan.class);

          for(int i = 0; i < drawableSpans.length; ++i) {
            final DynamicDrawableSpan drawableSpan = drawableSpans[i];
            final int spanStart = spannable.getSpanStart(drawableSpan);
            if (spannable.getSpanEnd(drawableSpan) > spanStart) {
              hasDrawable = true;
              break;
            }
          }
        }

        if (hasDrawable) {
          break;
        }

        --position;
      }

      // Moves from the boundary character to the first character of the word; when the scan runs
      // off the start, this turns -1 into 0.
      ++position;
    } catch (final Exception e) {
      e.printStackTrace();
      position = originalPosition;
    }

    return position;
  }

  private void setupListeners() {
    try {
      this.addTextChangedListener(new Cls_RichEditText.StyleTextWatcher());
      this.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
        @Override
        public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
          // Every menu item goes through onTextContextMenuItem, so cut, copy, paste and select all
          // reach the superclass, and the two added ids reach the style toggling.
          return Cls_RichEditText.this.onTextContextMenuItem(item.getItemId());
        }

        @Override
        public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
          return true;
        }

        @Override
        public void onDestroyActionMode(final ActionMode mode) {
        }

        @Override
        public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
          try {
            // Iterates from the last item so that removing an item does not shift indices still to
            // be visited; only cut, copy, paste and select all survive.
            for(int e = menu.size() - 1; e >= 0; --e) {
              final int itemId = menu.getItem(e).getItemId();
              if (itemId != android.R.id.cut && itemId != android.R.id.copy && itemId != android.R.id.paste && itemId != android.R.id.selectAll) {
                menu.removeItem(itemId);
              }
            }

            // The labels reflect the current selection. When the whole selection is already bold,
            // the item reads "Non-Bold", and choosing it toggles bold off.
            final boolean[] states = Cls_RichEditText.this.getStyleStates(Cls_RichEditText.this.getSelectionStart(), Cls_RichEditText.this.getSelectionEnd());
            // 0x30000 is the secondary menu category
            menu.add(0, BOLD_ITEM_ID, (Integer)boldMenuData[3] | 0x30000, (String)(states[0] ? boldMenuData[2] : boldMenuData[1]));
            menu.add(0, ITALIC_ITEM_ID, (Integer)italicMenuData[3] | 0x30000, (String)(states[1] ? italicMenuData[2] : italicMenuData[1]));
          } catch (final Exception ex) {
            ex.printStackTrace();
          }

          return true;
        }
      });
    } catch (final Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Returns {bold, italic, underline}. Each entry is true only when [selStart, selEnd) is
   * non-empty and fully covered by spans of that kind; a bold-italic span counts for both. An
   * empty range or any exception leaves all three false.
   */
  private boolean[] getStyleStates(final int selStart, final int selEnd) {
    final boolean[] result = new boolean[]{false, false, false};

    try {
      final Spannable sb = this.getText();
      // Collects every CharacterStyle overlapping the range, reduced to plain (start, end) points
      // per style, so that isRangeCovered can join adjacent spans.
      final CharacterStyle[] allSpans = sb.getSpans(selStart, selEnd, CharacterStyle.class);
      final ArrayList<Point> boldRanges = new ArrayList<>();
      final ArrayList<Point> italicRanges = new ArrayList<>();
      final ArrayList<Point> underLineRanges = new ArrayList<>();

      for(int i = 0; i < allSpans.length; ++i) {
        final CharacterStyle span = allSpans[i];
        if (span instanceof StyleSpan) {
          if (((StyleSpan)span).getStyle() == 1) {
            boldRanges.add(new Point(sb.getSpanStart(span), sb.getSpanEnd(span)));
          } else if (((StyleSpan)span).getStyle() == 2) {
            italicRanges.add(new Point(sb.getSpanStart(span), sb.getSpanEnd(span)));
          } else if (((StyleSpan)span).getStyle() == 3) {
            boldRanges.add(new Point(sb.getSpanStart(span), sb.getSpanEnd(span)));
            italicRanges.add(new Point(sb.getSpanStart(span), sb.getSpanEnd(span)));
          }
        } else if (span instanceof UnderlineSpan) {
          underLineRanges.add(new Point(sb.getSpanStart(span), sb.getSpanEnd(span)));
        }
      }

      result[0] = this.isRangeCovered(selStart, selEnd, boldRanges);
      result[1] = this.isRangeCovered(selStart, selEnd, italicRanges);
      result[2] = this.isRangeCovered(selStart, selEnd, underLineRanges);
    } catch (final Exception e) {
      e.printStackTrace();
    }

    return result;
  }

  // Removes the given style span from the selection, keeping the parts outside of it.
  private void applyStyleSpan(final int style, final StyleSpan span, final Spannable sb, final int selectionStart, final int selectionEnd) {
    // The three reads happen before removeSpan, because start, end and style cannot be read from a
    // detached span.
    try {
      final int existingStart = sb.getSpanStart(span);
      final int existingEnd = sb.getSpanEnd(span);
      final int existingStyle = span.getStyle();
      sb.removeSpan(span);
      // style 0 cuts bold, 1 cuts italic, and any other value, used by the watcher with -1, cuts
      // whichever style the span carries. Re-added pieces always use flags 33
      // (SPAN_EXCLUSIVE_EXCLUSIVE), so typing at their edges does not grow them, and the span's
      // original flags are dropped.
      switch (style) {
        default:
          // Example: a bold span [2,10) with selection [4,6) leaves bold [2,4) and [6,10). A span
          // whose style is not 1, 2 or 3 is removed and nothing is put back.
          if (existingStyle == 1 || existingStyle == 2) {
            if (existingStart < selectionStart) {
              sb.setSpan(new StyleSpan(existingStyle), existingStart, selectionStart, 33);
            }

            if (existingEnd > selectionEnd) {
              sb.setSpan(new StyleSpan(existingStyle), selectionEnd, existingEnd, 33);
            }

            return;
          }

          // A bold-italic span is split into separate bold and italic pieces outside the
          // selection, so later code can change one style without the other.
          if (existingStyle == 3) {
            if (existingStart < selectionStart) {
              sb.setSpan(new StyleSpan(1), existingStart, selectionStart, 33);
              sb.setSpan(new StyleSpan(2), existingStart, selectionStart, 33);
            }

            if (existingEnd > selectionEnd) {
              sb.setSpan(new StyleSpan(1), selectionEnd, existingEnd, 33);
              sb.setSpan(new StyleSpan(2), selectionEnd, existingEnd, 33);
            }

            return;
          }
          break;
        case 0:
          // Bold is cut: the outer parts of a bold or bold-italic span stay bold.
          if (existingStart < selectionStart) {
            sb.setSpan(new StyleSpan(1), existingStart, selectionStart, 33);
          }

          if (existingEnd > selectionEnd) {
            sb.setSpan(new StyleSpan(1), selectionEnd, existingEnd, 33);
          }

          // For bold-italic, italic is restored over the full original range, so only bold leaves
          // the selection.
          if (existingStyle == 3) {
            sb.setSpan(new StyleSpan(2), existingStart, existingEnd, 33);
          }
          break;
        case 1:
          // Mirror of the bold case: the outer parts stay italic, and a bold-italic span keeps
          // bold over its full range.
          if (existingStart < selectionStart) {
            sb.setSpan(new StyleSpan(2), existingStart, selectionStart, 33);
          }

          if (existingEnd > selectionEnd) {
            sb.setSpan(new StyleSpan(2), selectionEnd, existingEnd, 33);
          }

          if (existingStyle == 3) {
            sb.setSpan(new StyleSpan(1), existingStart, existingEnd, 33);
          }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  // True when [start, end) is non-empty and fully covered by the given ranges.
  private boolean isRangeCovered(int start, final int end, final ArrayList<Point> spans) {
    // hasAny records that at least one range was entered. Without it, an empty range, or one never
    // reached by the loop, would report covered.
    boolean hasAny = false;
    boolean covered = true;

    try {
      while(true) {
        // Each pass finds a range containing the current position and jumps to that range's end.
        // Since start < y holds for the matched range, start strictly increases and the loop ends.
        // Example: start 2, end 8, ranges (0,5),(5,9): 2→5→9, covered. With (0,5),(6,9) instead,
        // position 5 matches nothing and the result is false.
        if (start < end) {
          Object container = null;
          Iterator<Point> iterator = spans.iterator();

          while(iterator.hasNext()) {
            final Point span = iterator.next();
            if (start >= span.x && start < span.y) {
              container = span;
              break;
            }
          }

          if (container != null) {
            start = ((Point)container).y;
            hasAny = true;
            continue;
          }

          covered = false;
        }

        if (!hasAny || !covered) {
          covered = false;
        }
        break;
      }
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }

    return covered;
  }

  private void toggleStyle(final int style) {
    try {
      final int selectionStart1 = this.getSelectionStart();
      final int selectionEnd1 = this.getSelectionEnd();
      // The selection anchor can sit after the cursor, so the pair is ordered before any span
      // query.
      final int selectionStart2 = selectionStart1 > selectionEnd1 ? selectionEnd1 : selectionStart1;
      final int selectionEnd2 = selectionStart1 > selectionEnd1 ? selectionStart1 : selectionEnd1;
      boolean exists;
      ArrayList<Point> spans;
      StyleSpan[] styleSpans;
      int i;
      int flags;
      StyleSpan existing;
      if (selectionEnd2 > selectionStart2) {
        final Spannable sb1 = this.getText();
        switch (style) {
          case 0:
            // Ranges are recorded before applyStyleSpan cuts each span, so coverage is judged on
            // the styles as they were. A fully bold selection loses its bold, and anything less
            // gets one new bold span over the whole selection.
            styleSpans = sb1.getSpans(selectionStart2, selectionEnd2, StyleSpan.class);
            spans = new ArrayList<>();

            for(i = 0; i < styleSpans.length; ++i) {
              if (styleSpans[i].getStyle() == 1 || styleSpans[i].getStyle() == 3) {
                spans.add(new Point(sb1.getSpanStart(styleSpans[i]), sb1.getSpanEnd(styleSpans[i])));
                this.applyStyleSpan(style, styleSpans[i], sb1, selectionStart2, selectionEnd2);
              }
            }

            exists = this.isRangeCovered(selectionStart2, selectionEnd2, spans);
            if (!exists) {
              // Example: selection [3,7) with bold [0,5). The cut leaves bold [0,3), coverage is
              // false, and bold [3,7) is added.
              sb1.setSpan(new StyleSpan(1), selectionStart2, selectionEnd2, 33);
            }
            break;
          case 1:
            styleSpans = sb1.getSpans(selectionStart2, selectionEnd2, StyleSpan.class);
            spans = new ArrayList<>();

            for(i = 0; i < styleSpans.length; ++i) {
              if (styleSpans[i].getStyle() == 2 || styleSpans[i].getStyle() == 3) {
                spans.add(new Point(sb1.getSpanStart(styleSpans[i]), sb1.getSpanEnd(styleSpans[i])));
                this.applyStyleSpan(style, styleSpans[i], sb1, selectionStart2, selectionEnd2);
              }
            }

            exists = this.isRangeCovered(selectionStart2, selectionEnd2, spans);
            if (!exists) {
              sb1.setSpan(new StyleSpan(2), selectionStart2, selectionEnd2, 33);
            }
        }
      } else {
        // Collapsed caret: nothing can be covered, so exists is always false, and the branch
        // depends only on the button state. The button has already flipped, by its own click or by
        // onTextContextMenuItem, before this runs.
        final Spannable sb = this.getText();
        int s;
        int e;
        int spanStart;
        int existingStyle;
        StyleSpan[] before;
        switch (style) {
          case 0:
            styleSpans = sb.getSpans(selectionStart2, selectionEnd2, StyleSpan.class);
            Log.v("RichTextTest", "in selectionEnd = selectionStart styleSpans.length = " + styleSpans.length);
            spans = new ArrayList<>();

            // With a zero-width range, applyStyleSpan splits spans at the caret and re-sets the
            // part before it as exclusive. Turning the style off therefore only stops that span
            // from growing, and the existing text stays bold.
            for(i = 0; i < styleSpans.length; ++i) {
              if (styleSpans[i].getStyle() == 1 || styleSpans[i].getStyle() == 3) {
                spans.add(new Point(sb.getSpanStart(styleSpans[i]), sb.getSpanEnd(styleSpans[i])));
                this.applyStyleSpan(style, styleSpans[i], sb, selectionStart2, selectionEnd2);
              }
            }

            exists = this.isRangeCovered(selectionStart2, selectionEnd2, spans);
            Log.v("RichTextTest", "in selectionEnd = selectionStart bold exists = " + exists);
            boolean isBoldChecked = this.isBoldChecked();
            Log.v("RichTextTest", "in selectionEnd = selectionStart boldIsChecked = " + isBoldChecked);
            if (!exists && isBoldChecked) {
              existing = null;
              s = -1;
              e = -1;
              flags = 0;
              existingStyle = -1;
              // Looks for a bold or bold-italic span ending exactly at the caret, so new text can
              // extend it instead of starting a separate span.
              if (selectionStart2 > 0) {
                before = sb.getSpans(selectionStart2 - 1, selectionStart2, StyleSpan.class);

                for(i = 0; i < before.length; ++i) {
                  if (before[i].getStyle() == 1 || before[i].getStyle() == 3) {
                    spanStart = sb.getSpanStart(before[i]);
                    final int spanEnd = sb.getSpanEnd(before[i]);
                    if (spanEnd > spanStart && spanEnd == selectionStart2) {
                      existing = before[i];
                      s = spanStart;
                      e = spanEnd;
                      flags = sb.getSpanFlags(before[i]);
                      existingStyle = before[i].getStyle();
                      break;
                    }
                  }
                }
              }

              if (existing != null) {
                sb.removeSpan(existing);
                if (existingStyle == 1) {
                  // Flags 34 (SPAN_EXCLUSIVE_INCLUSIVE) let text typed at the span's end join it.
                  // For bold-italic, italic keeps its old flags and only the bold part grows.
                  sb.setSpan(existing, s, e, 34);
                } else if (existingStyle == 3) {
                  sb.setSpan(new StyleSpan(2), s, e, flags);
                  sb.setSpan(new StyleSpan(1), s, e, 34);
                }
              } else {
                // With nothing to extend, an empty placeholder with flags 18
                // (SPAN_INCLUSIVE_INCLUSIVE) is put at the caret so typed text falls inside it.
                // onSelectionChanged and onTextChanged remove such placeholders while they are
                // still empty.
                sb.setSpan(new StyleSpan(1), selectionStart2, selectionEnd2, 18);
              }
            }
            break;
          case 1:
            // Same steps as the bold caret branch, with italic (2) as the extended style and bold
            // kept from any bold-italic span.
            styleSpans = sb.getSpans(selectionStart2, selectionEnd2, StyleSpan.class);
            Log.v("RichTextTest", "in selectionEnd = selectionStart styleSpans.length = " + styleSpans.length);
            spans = new ArrayList<>();

            for(i = 0; i < styleSpans.length; ++i) {
              if (styleSpans[i].getStyle() == 2 || styleSpans[i].getStyle() == 3) {
                spans.add(new Point(sb.getSpanStart(styleSpans[i]), sb.getSpanEnd(styleSpans[i])));
                this.applyStyleSpan(style, styleSpans[i], sb, selectionStart2, selectionEnd2);
              }
            }

            exists = this.isRangeCovered(selectionStart2, selectionEnd2, spans);
            Log.v("RichTextTest", "in selectionEnd = selectionStart italic exists = " + exists);
            final boolean isItalicChecked = this.isItalicChecked();
            Log.v("RichTextTest", "in selectionEnd = selectionStart italicIsChecked = " + isItalicChecked);
            if (exists || !isItalicChecked) {
              break;
            }

            existing = null;
            s = -1;
            e = -1;
            flags = 0;
            existingStyle = -1;
            if (selectionStart2 > 0) {
              before = sb.getSpans(selectionStart2 - 1, selectionStart2, StyleSpan.class);

              for(i = 0; i < before.length; ++i) {
                if (before[i].getStyle() == 2 || before[i].getStyle() == 3) {
                  spanStart = sb.getSpanStart(before[i]);
                  final int spanEnd = sb.getSpanEnd(before[i]);
                  if (spanEnd > spanStart && spanEnd == selectionStart2) {
                    existing = before[i];
                    s = spanStart;
                    e = spanEnd;
                    flags = sb.getSpanFlags(before[i]);
                    existingStyle = before[i].getStyle();
                    break;
                  }
                }
              }
            }

            if (existing != null) {
              sb.removeSpan(existing);
              if (existingStyle == 2) {
                sb.setSpan(existing, s, e, 34);
              } else if (existingStyle == 3) {
                sb.setSpan(new StyleSpan(1), s, e, flags);
                sb.setSpan(new StyleSpan(2), s, e, 34);
              }
            } else {
              sb.setSpan(new StyleSpan(2), selectionStart2, selectionEnd2, 18);
            }
        }
      }

      // Puts back the ordered selection after the span edits.
      this.setSelection(selectionStart2, selectionEnd2);
    } catch (final Exception ex) {
      ex.printStackTrace();
    }

  }

  private void updateEmoticons(final CharSequence text, final int start, final int count, final int update_case) {
    try {
      if(emoticonHelper==null) {
        emoticonHelper = new EmoticonHelper(getContext(), this);
      }
      // Mode 0 only replaces emoji codes, mode 1 applies emoji spans and then replaces codes, and
      // mode 2 only applies spans, all over [start, start + count). Spans are sized by
      // getEmoticonSize, and code replacement uses the values given to the two setters.
      switch(update_case) {
        case 0:
          emoticonHelper.replaceEmojiCodes(text, start, start + count, emoticonUnicodeLength, emoticonSizeInPx);
          break;
        case 1:
          emoticonHelper.applyEmojiSpans(getContext(), this.getText(), getEmoticonSize(), start, start + count);
          emoticonHelper.replaceEmojiCodes(text, start, start + count, this.emoticonUnicodeLength, this.emoticonSizeInPx);
          break;
        case 2:
          emoticonHelper.applyEmojiSpans(getContext(), this.getText(), getEmoticonSize(), start, start + count);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Called when the text becomes empty. It removes style, emoji and image spans over the whole
   * buffer, so leftover empty spans cannot style the next input; other span types stay.
   */
  private void clearStyleSpans(final Editable e) {
    try {
      final int length = e.length();
      final Object[] spans = e.getSpans(0, length, Object.class);
      Object[] allSpans = spans;
      int count = spans.length;

      for(int i = 0; i < count; ++i) {
        final Object item = allSpans[i];
        if (item instanceof StyleSpan || item instanceof EmojiSpan || item instanceof ImageSpan) {
          e.removeSpan(item);
        }
      }
    } catch (final Exception ex) {
      ex.printStackTrace();
    }

  }

  /**
   * Always clears pendingRange. The stored states reach the buttons only when trackExplicit is
   * true, which is the resetRunnable path.
   */
  private void syncToggleButtons(final boolean trackExplicit) {
    try {
      this.pendingRange = null;
      if (trackExplicit) {
        if (this.boldToggle != null) {
          this.boldToggle.setChecked(this.boldChecked);
        }

        if (this.italicToggle != null) {
          this.italicToggle.setChecked(this.italicChecked);
        }
      }

    } catch (final Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Drops the deferred reset without touching the buttons: pendingRange is cleared and any queued
   * resetRunnable is removed.
   */
  private void cancelPendingReset() {
    try {
      this.syncToggleButtons(false);
      this.handler.removeCallbacks(this.resetRunnable);
    } catch (final Exception e) {
      e.printStackTrace();
    }

  }

  // End of the word starting at position; whitespace and drawable spans act as word boundaries.
  private int findWordEnd(int position, final CharSequence cs) {
    final int originalPosition = position;
    // A negative position is clamped to 0 before scanning.
    if (position < 0) {
      position = 0;
    }

    try {
      // Walks right until whitespace, a character under a non-empty drawable span, or the end of
      // the text; "ab cd" from 3 returns 5, and from 0 returns 2.
      while(position < cs.length()) {
        if (Character.isWhitespace(cs.charAt(position))) {
          break;
        }

        boolean hasDrawable = false;
        if (cs instanceof Spannable) {
          final Spannable spannable = (Spannable)cs;
          final DynamicDrawableSpan[] drawableSpans = spannable.getSpans(position, position + 1, DynamicDrawableSpan.class);

          for(int i = 0; i < drawableSpans.length; ++i) {
            final DynamicDrawableSpan drawableSpan = drawableSpans[i];
            final int s = spannable.getSpanStart(drawableSpan);
            if (spannable.getSpanEnd(drawableSpan) > s) {
              hasDrawable = true;
              break;
            }
          }
        }

        if (hasDrawable) {
          break;
        }

        ++position;
      }
    } catch (final Exception e) {
      e.printStackTrace();
      position = originalPosition;
    }

    return position;
  }

  /**
   * Reads the bound button; with no button bound the style is reported unchecked.
   */
  public boolean isBoldChecked() {
    try {
      if (this.boldToggle != null && this.boldToggle.isChecked()) {
        return true;
      }

    } catch (final Exception e) {
      e.printStackTrace();
    }

    return false;
  }

  public boolean isItalicChecked() {
    try {
      if (this.italicToggle != null && this.italicToggle.isChecked()) {
        return true;
      }

    } catch (final Exception e) {
      e.printStackTrace();
    }

    return false;
  }

  public void setContext(Context context) {
    this.context = context;
  }

  @Override
  public void forwardKeyEvent(final KeyEvent event) {
    this.dispatchKeyEvent(event);
  }

  @Override
  public void onTrigger() {
    try {
      if (this.triggerListener != null) {
        this.triggerListener.onTriggered();
      }

    } catch (final Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onCursorMoved(final int cursorPos) {
    try {
      // Forwards to the helper only while this view is focused with a visible cursor, and only
      // once updateEmoticons has created the helper.
      if (this.isCursorVisible() && this.isFocused() && emoticonHelper != null) {
        emoticonHelper.insertEmoji(this, cursorPos);
      }

    } catch (final Exception e) {
      e.printStackTrace();
    }
  }

  public void setEmojiUnicodeLength(final int emoticon_unicode_length) {
    this.emoticonUnicodeLength = emoticon_unicode_length;
  }

  public void setEmojiSizeInPx(final int emoticon_size_px) {
    this.emoticonSizeInPx = emoticon_size_px;
  }

  public int getEmoticonSize() {
    // Emoticons are drawn 1.2 times the text size, rounded: a 40 px text size gives 48 px.
    return Math.round(1.2F * this.getTextSize());
  }

  public Spanned getSpannedText() {
    Spanned retval;
    retval = this.getText();
    return retval;
  }

  @Override
  public boolean onKeyPreIme(final int keyCode, final KeyEvent event) {
    // Reports the text when the back key is released before the input method handles it. The
    // return value comes from ordinary key dispatch of the same event.
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && this.imeBackListener != null) {
      this.imeBackListener.onImeBack(this, this.getText().toString());
    }

    return super.dispatchKeyEvent(event);
  }

  @Override
  public void onSelectionChanged(final int selStart, final int selEnd) {
    try {
      // leaving a caret position: drop empty placeholder spans created there
      if (this.lastSelStart != -1 && this.lastSelEnd != -1 && (this.lastSelStart != selStart || this.lastSelEnd != selEnd) && this.lastSelStart == this.lastSelEnd) {
        final Spannable sb = this.getText();
        final StyleSpan[] bf = sb.getSpans(this.lastSelStart, this.lastSelEnd, StyleSpan.class);

        for(int i = 0; i < bf.length; ++i) {
          final StyleSpan span = bf[i];
          final int spanStart = sb.getSpanStart(span);
          final int spanEnd = sb.getSpanEnd(span);
          final int spanFlags = sb.getSpanFlags(span);
          if (spanStart == spanEnd && spanFlags == 18) {
            sb.removeSpan(span);
          }
        }
      }

      // At the new caret, zero-width style spans sitting exactly on it are removed unless they are
      // flags 18 placeholders.
      if (selStart == selEnd) {
        final Spannable sb = this.getText();
        final StyleSpan[] caretSpans = sb.getSpans(selStart, selEnd, StyleSpan.class);

        for(int i = 0; i < caretSpans.length; ++i) {
          final StyleSpan span = caretSpans[i];
          final int spanStart = sb.getSpanStart(span);
          final int spanEnd = sb.getSpanEnd(span);
          final int spanFlags = sb.getSpanFlags(span);
          if (spanStart == selStart && spanEnd == selEnd && spanFlags != 18) {
            sb.removeSpan(span);
          }
        }
      }

      boolean isBoldExist;
      boolean isItalicExist;
      // For a caret, the style comes from the character before it, so a caret right after bold
      // text reports bold; at position 0 nothing is set. For a range, full coverage is required,
      // through getStyleStates.
      if (selStart == selEnd) {
        if (selStart > 0) {
          isBoldExist = false;
          isItalicExist = false;
          CharacterStyle[] previousSpans = this.getText().getSpans(selStart - 1, selStart, CharacterStyle.class);

          for(int i = 0; i < previousSpans.length; ++i) {
            if (previousSpans[i] instanceof StyleSpan) {
              if (((StyleSpan)previousSpans[i]).getStyle() == 1) {
                isBoldExist = true;
              } else if (((StyleSpan)previousSpans[i]).getStyle() == 2) {
                isItalicExist = true;
              } else if (((StyleSpan)previousSpans[i]).getStyle() == 3) {
                isBoldExist = true;
                isItalicExist = true;
              }
            }
          }
        } else {
          isBoldExist = false;
          isItalicExist = false;
        }
      } else {
        final boolean[] states = this.getStyleStates(selStart, selEnd);
        isBoldExist = states[0];
        isItalicExist = states[1];
      }

      // spans ending at the caret grow with typed text only while their style is active
      if (selStart > 0) {
        final Editable editable = this.getText();
        final StyleSpan[] previousSpans = editable.getSpans(selStart - 1, selStart, StyleSpan.class);

        for(int i = 0; i < previousSpans.length; ++i) {
          final StyleSpan span = previousSpans[i];
          final int s = editable.getSpanStart(span);
          final int e = editable.getSpanEnd(span);
          if (e > s && e == selStart) {
            if (span.getStyle() == 1) {
              editable.removeSpan(span);
              editable.setSpan(span, s, selStart, !isBoldExist ? 33 : 34);
            } else if (span.getStyle() == 2) {
              editable.removeSpan(span);
              editable.setSpan(span, s, selStart, !isItalicExist ? 33 : 34);
            } else if (span.getStyle() == 3) {
              editable.removeSpan(span);
              editable.setSpan(new StyleSpan(1), s, selStart, (!isBoldExist) ? 33 : 34);
              editable.setSpan(new StyleSpan(2), s, selStart, (!isItalicExist) ? 33 : 34);
            }
          }
        }
      }

      this.lastSelStart = selStart;
      this.lastSelEnd = selEnd;
      boolean hasCallbacksPending;
      // A caret landing on the end of the recorded selection defers the button update by 300 ms,
      // and resetRunnable later applies the values stored at the end of this method. Any other
      // caret move cancels the deferral and updates at once. A new range selection is recorded and
      // updates at once.
      if (this.spanHandlingOnTextChange) {
        if (selEnd == selStart) {
          if (this.pendingRange == null || selEnd != this.pendingRange.y) {
            this.cancelPendingReset();
            hasCallbacksPending = true;
          } else {
            this.handler.postDelayed(this.resetRunnable, 300L);
            hasCallbacksPending = false;
          }
        } else {
          if (this.pendingRange != null) {
            this.cancelPendingReset();
          }

          this.pendingRange = new Point(selStart, selEnd);
          hasCallbacksPending = true;
        }
      } else {
        hasCallbacksPending = true;
      }

      if (hasCallbacksPending) {
        // setChecked does not fire the buttons' click listeners, so this does not call toggleStyle
        // again.
        if (this.boldToggle != null) {
          this.boldToggle.setChecked(isBoldExist);
        }

        if (this.italicToggle != null) {
          this.italicToggle.setChecked(isItalicExist);
        }
      }

      // Stored on every call, so a deferred reset always shows the state from the latest selection
      // change.
      this.boldChecked = isBoldExist;
      this.italicChecked = isItalicExist;
    } catch (final Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public boolean onTextContextMenuItem(final int id) {
    if (id == android.R.id.paste) {
      try {
        // Set before the clipboard is read, so the edit produced by the paste is not treated as
        // typing at a word end; afterTextChanged clears it.
        this.pasting = true;
        final ClipboardManager ex = (ClipboardManager)this.context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (ex.hasPrimaryClip()) {
          final ClipData clip = ex.getPrimaryClip();
          final ClipDescription description = clip.getDescription();
          // Only the first clip item is used. HTML is coerced to styled text, or, failing that,
          // spanned plain text is taken. Spans are normalised, then put back as a new plain-text
          // primary clip, so the superclass paste below inserts the rewritten content.
          if (description.hasMimeType("text/plain") || description.hasMimeType("text/html")) {
            final ClipData.Item actual_item = clip.getItemAt(0);
            final CharSequence text = actual_item.getText();
            final String htmlText = actual_item.getHtmlText();
            ClipData actual_clip = null;
            if (htmlText != null && htmlText.length() > 0) {
              actual_clip = ClipData.newPlainText("", RichTextUtils.toClipboardText(RichTextUtils.normalizeSpans((Spanned)actual_item.coerceToStyledText(this.context))));
              ex.setPrimaryClip(actual_clip);
            } else if (text instanceof Spanned) {
              actual_clip = ClipData.newPlainText("", RichTextUtils.toClipboardText(RichTextUtils.normalizeSpans((Spanned)text)));
              ex.setPrimaryClip(actual_clip);
            }
          }
        }
      } catch (final Exception e) {
        e.printStackTrace();
      }
    }

    // The added style items are consumed here and never reach the superclass. The button is
    // flipped before toggleStyle because the caret branch reads the new button state. Both buttons
    // must be bound first; otherwise the exception is caught and toggleStyle is not reached.
    if (id >= 10001 && id <= 10002) {
      switch (id) {
        case 10001:
          try {
            this.boldToggle.setChecked(!this.isBoldChecked());
            this.toggleStyle(0);
          } catch (final Exception e) {
            e.printStackTrace();
          }
          break;
        case 10002:
          try {
            this.italicToggle.setChecked(!this.isItalicChecked());
            this.toggleStyle(1);
          } catch (final Exception e) {
            e.printStackTrace();
          }
      }

      return true;
    } else {
      return super.onTextContextMenuItem(id);
    }
  }

  public void setOnEditTextImeBackListener(final OnImeBackListener listener) {
    this.imeBackListener = listener;
  }

  public void setClearButton(final View view) {
    view.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(final View v) {
        // Emptying the text reaches afterTextChanged with length 0, which strips style and emoji
        // spans and puts the caret at 0.
        Cls_RichEditText.this.setText("");
      }
    });
  }

  public void setBoldToggleButton(final ToggleButton boldToggle) {
    this.boldToggle = boldToggle;
    // Replaces any click listener on the button. A ToggleButton flips its own checked state before
    // this listener runs, so toggleStyle sees the new state.
    boldToggle.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(final View v) {
        Cls_RichEditText.this.toggleStyle(0);
      }
    });
  }

  public void setItalicsToggleButton(final ToggleButton italicToggle) {
    this.italicToggle = italicToggle;
    italicToggle.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(final View v) {
        Cls_RichEditText.this.toggleStyle(1);
      }
    });
  }

  public void setBlHandleSpanOnTextChange(final boolean handleSpanOnTextChange) {
    this.spanHandlingOnTextChange = handleSpanOnTextChange;
  }

  /**
   * Carries state from beforeTextChanged to onTextChanged within a single edit: where the edit
   * starts, the start of the word it ends, and the style spans of that word's prefix.
   * afterTextChanged resets all of it.
   */
  private class StyleTextWatcher implements TextWatcher {
    /**
     * Start of the edited range. It shadows the outer field of the same name and, unlike that one,
     * is reset to -1 after every edit.
     */
    private int lastSelStart;
    private final ArrayList<SpanRecord> spanSnapshots;
    private int trackStart;
    private boolean tracking;

    private StyleTextWatcher() {
      this.lastSelStart = -1;
      this.spanSnapshots = new ArrayList<>();
      this.trackStart = -1;
      this.tracking = false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      try {
        if (Cls_RichEditText.this.spanHandlingOnTextChange) {
          // A pending recorded selection overrides the current start, since the collapsed caret
          // may already sit at that selection's end.
          this.lastSelStart = Selection.getSelectionStart(s);
          final int selectionEnd = Selection.getSelectionEnd(s);
          if (Cls_RichEditText.this.pendingRange != null) {
            this.lastSelStart = Cls_RichEditText.this.pendingRange.x;
            Cls_RichEditText.this.cancelPendingReset();
          }

          // Emoji spans inside the text about to be replaced are removed before the change.
          if (selectionEnd > this.lastSelStart) {
            final Spannable selectionStart = Cls_RichEditText.this.getText();
            final EmojiSpan[] wordEnd = selectionStart.getSpans(this.lastSelStart, selectionEnd, EmojiSpan.class);

            for(int i = 0; i < wordEnd.length; ++i) {
              selectionStart.removeSpan(wordEnd[i]);
            }
          }

          this.trackStart = Cls_RichEditText.this.findWordStart(this.lastSelStart, s);
          final int wordEndPosition = Cls_RichEditText.this.findWordEnd(this.lastSelStart, s);
          // Tracking starts only when the edit's end is the end of the word around its start and
          // no paste is running. For "hello wor" with the caret at 9, trackStart is 6 and the word
          // ends at 9, so tracking begins.
          if (!Cls_RichEditText.this.pasting && selectionEnd == wordEndPosition) {
            this.tracking = true;
            this.spanSnapshots.clear();
            Spannable sb = Cls_RichEditText.this.getText();
            StyleSpan[] styleSpans = sb.getSpans(this.lastSelStart, selectionEnd, StyleSpan.class);

            int j;
            for(j = 0; j < styleSpans.length; ++j) {
              // Style spans over the replaced range are cut out, so the replaced text's styles do
              // not carry into the new text.
              Cls_RichEditText.this.applyStyleSpan(-1, styleSpans[j], sb, this.lastSelStart, selectionEnd);
            }

            if (this.lastSelStart > this.trackStart) {
              sb = Cls_RichEditText.this.getText();
              styleSpans = sb.getSpans(this.trackStart, this.lastSelStart, StyleSpan.class);

              // Snapshots the styles of the word's prefix [trackStart, edit start), with starts
              // clipped to trackStart, so onTextChanged can rebuild them after the edit.
              for(j = 0; j < styleSpans.length; ++j) {
                StyleSpan ss = styleSpans[j];
                int spanStart = sb.getSpanStart(ss);
                final int spanEnd = sb.getSpanEnd(ss);
                final int spanFlags = sb.getSpanFlags(ss);
                if (spanStart < this.trackStart) {
                  spanStart = this.trackStart;
                }

                this.spanSnapshots.add(new SpanRecord(ss, spanStart, spanEnd, spanFlags));
              }
            }
          }
        }

      } catch (final Exception e) {
        e.printStackTrace();
      }
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
      try {
        // Mode selection by inserted length: equal to emoticonUnicodeLength gives mode 0 and arms
        // the skip flag; longer gives mode 1 unless the flag is armed, which is then consumed;
        // longer than 1 but shorter gives mode 2. With the default length 0, every deletion has
        // count 0 and so runs mode 0 and arms the flag.
        if (count == emoticonUnicodeLength) {
          skipNextEmoticonUpdate = true;
          updateEmoticons(getText(), start, count, 0);
        } else if (count > emoticonUnicodeLength) {
          if (skipNextEmoticonUpdate) {
            skipNextEmoticonUpdate = false;
          } else {
            updateEmoticons(getText(), start, count, 1);
          }
        } else if (count > 1) {
          updateEmoticons(getText(), start, count, 2);
        }

        // Flags 18 placeholders that are still empty at the caret after the change, for instance
        // after a deletion, are removed here; a placeholder that received text is no longer empty
        // and stays.
        final int selectionStart = Selection.getSelectionStart(getText());
        final Spannable sb = getText();
        final StyleSpan[] styleSpans = sb.getSpans(selectionStart, selectionStart, StyleSpan.class);

        for(int i = 0; i < styleSpans.length; ++i) {
          if (styleSpans[i].getStyle() == 1 || styleSpans[i].getStyle() == 2 || styleSpans[i].getStyle() == 3) {
            final int spanStart = sb.getSpanStart(styleSpans[i]);
            final int spanEnd = sb.getSpanEnd(styleSpans[i]);
            final int spanFlags = sb.getSpanFlags(styleSpans[i]);
            if (spanStart == selectionStart && spanEnd == selectionStart && spanFlags == 18) {
              sb.removeSpan(styleSpans[i]);
            }
          }
        }

        // Rebuilds the tracked word. All style spans in [trackStart, caret) are cut, and the
        // snapshots are re-added clipped to the caret, so deleted characters shrink them and
        // emptied ones are dropped.
        if (spanHandlingOnTextChange && !pasting && this.tracking) {
          Spannable sb1 = getText();
          StyleSpan[] styleSpans1 = sb1.getSpans(this.trackStart, selectionStart, StyleSpan.class);
          int i;
          for(i = 0; i < styleSpans1.length; ++i) {
            applyStyleSpan(-1, styleSpans1[i], sb1, this.trackStart, selectionStart);
          }

          for(i = 0; i < this.spanSnapshots.size(); ++i) {
            SpanRecord ss = this.spanSnapshots.get(i);
            Object span = ss.getSpan();
            if (span instanceof StyleSpan) {
              StyleSpan ns = new StyleSpan(((StyleSpan)span).getStyle());
              int spanStart = ss.getStart();
              int spanEnd = ss.getEnd();
              int spanFlags = ss.getFlags();
              if (spanEnd > selectionStart) {
                spanEnd = selectionStart;
              }

              if (spanEnd > spanStart) {
                getText().setSpan(ns, spanStart, spanEnd, spanFlags);
              }
            }
          }

          // Only when text was inserted. Each active toggle extends a span ending at the edit
          // start over the new text, or styles the inserted range alone. Example: bold [6,9), bold
          // on, "d" typed at 9 gives bold [6,10).
          if (selectionStart > this.lastSelStart) {
            final boolean boldOn = isBoldChecked();
            final boolean italicOn = isItalicChecked();
            if (boldOn) {
              sb1 = getText();
              int boldStart = -1;
              StyleSpan boldSpan = null;
              if (this.lastSelStart > 0) {
                styleSpans1 = sb1.getSpans(this.lastSelStart - 1, this.lastSelStart, StyleSpan.class);

                for(i = 0; i < styleSpans1.length; ++i) {
                  if (styleSpans1[i].getStyle() == 1 || styleSpans1[i].getStyle() == 3) {
                    boldStart = sb1.getSpanStart(styleSpans1[i]);
                    final int spanEnd = sb1.getSpanEnd(styleSpans1[i]);
                    if (spanEnd > boldStart && spanEnd == this.lastSelStart) {
                      if (styleSpans1[i].getStyle() == 1) {
                        boldSpan = styleSpans1[i];
                        break;
                      }

                      // A bold-italic span is split so that only a bold span is extended, and the
                      // italic part keeps its old end.
                      if (styleSpans1[i].getStyle() == 3) {
                        sb1.removeSpan(styleSpans1[i]);
                        sb1.setSpan(new StyleSpan(2), boldStart, spanEnd, 33);
                        boldSpan = new StyleSpan(1);
                        sb1.setSpan(boldSpan, boldStart, spanEnd, 33);
                        break;
                      }
                    }
                  }
                }
              }

              if (boldSpan != null) {
                sb1.removeSpan(boldSpan);
                sb1.setSpan(new StyleSpan(1), boldStart, selectionStart, 33);
              } else {
                sb1.setSpan(new StyleSpan(1), this.lastSelStart, selectionStart, 33);
              }
            }

            if (italicOn) {
              // The buffer is read again because the bold step may have replaced spans ending at
              // the edit start.
              sb1 = getText();
              int italicStart = -1;
              StyleSpan italicSpan = null;
              if (this.lastSelStart > 0) {
                styleSpans1 = sb1.getSpans(this.lastSelStart - 1, this.lastSelStart, StyleSpan.class);

                for(i = 0; i < styleSpans1.length; ++i) {
                  if (styleSpans1[i].getStyle() == 2 || styleSpans1[i].getStyle() == 3) {
                    italicStart = sb1.getSpanStart(styleSpans1[i]);
                    final int spanEnd = sb1.getSpanEnd(styleSpans1[i]);
                    if (spanEnd > italicStart && spanEnd == this.lastSelStart) {
                      if (styleSpans1[i].getStyle() == 2) {
                        italicSpan = styleSpans1[i];
                        break;
                      }

                      if (styleSpans1[i].getStyle() == 3) {
                        sb1.removeSpan(styleSpans1[i]);
                        sb1.setSpan(new StyleSpan(1), italicStart, spanEnd, 33);
                        italicSpan = new StyleSpan(2);
                        sb1.setSpan(italicSpan, italicStart, spanEnd, 33);
                        break;
                      }
                    }
                  }
                }
              }

              if (italicSpan != null) {
                sb1.removeSpan(italicSpan);
                sb1.setSpan(new StyleSpan(2), italicStart, selectionStart, 33);
              } else {
                sb1.setSpan(new StyleSpan(2), this.lastSelStart, selectionStart, 33);
              }
            }
          }
        }
      } catch (final Exception e) {
        e.printStackTrace();
      }
    }

    @Override
    public void afterTextChanged(final Editable s) {
      try {
        // Clears per-edit state on every change, whether or not tracking started, so the next edit
        // begins fresh.
        Cls_RichEditText.this.pasting = false;
        this.tracking = false;
        this.spanSnapshots.clear();
        this.lastSelStart = -1;
        this.trackStart = -1;
        if (s.length() == 0) {
          Cls_RichEditText.this.clearStyleSpans(s);
          Cls_RichEditText.this.setSelection(0);
        }

      } catch (final Exception e) {
        e.printStackTrace();
      }
    }
  }
}
