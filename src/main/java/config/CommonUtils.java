package config;

import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.util.DisplayMetrics;
import android.util.JsonReader;
import android.util.Log;

import androidx.cardview.widget.CardView;

import binaryio.LittleEndianBytes;

import callbacks.CompletionListener;

import cardsupport.CardDelegate;
import cardsupport.RoundedCardDrawable;
import cardsupport.ShadowMath;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.firebase.storage.TaskListenerImpl;
import com.google.firebase.storage.UploadTask;
import com.google.gson.internal.ObjectConstructor;
import com.gartevik.glisergo.R;

import components.DependencyContainer;
import components.InstanceFactory;

import encoding.EncodingSetup;

import formulaeval.EvaluationContext;

import formulaops.OperandVisitor;

import heartbeat.HeartBeatConsumer;
import heartbeat.HeartBeatController;

import io.grpc.internal.h_2;
import io.grpc.internal.n1_2;
import io.grpc.internal.u2_2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jsonencoding.JsonDataEncoder;

import jsonmeta.QualifierMarker;

import org.jsoup.nodes.Node;
import org.jsoup.select.NodeVisitor;

import netcall.CallResponse;
import netcall.PendingCall;
import netcall.ResponseCallback;

import okio.ByteString;

import org.mvel2.CompileException;
import org.mvel2.Operator;
import org.mvel2.ParserContext;
import org.mvel2.ast.ASTNode;
import org.mvel2.ast.And;
import org.mvel2.ast.BinaryOperation;
import org.mvel2.ast.BooleanNode;
import org.mvel2.ast.Contains;
import org.mvel2.ast.Convertable;
import org.mvel2.ast.DeclTypedVarNode;
import org.mvel2.ast.EndOfStatement;
import org.mvel2.ast.Instance;
import org.mvel2.ast.IntAdd;
import org.mvel2.ast.IntDiv;
import org.mvel2.ast.IntMult;
import org.mvel2.ast.IntOptimized;
import org.mvel2.ast.IntSub;
import org.mvel2.ast.LiteralNode;
import org.mvel2.ast.Or;
import org.mvel2.ast.RegExMatchNode;
import org.mvel2.ast.Soundslike;
import org.mvel2.ast.Strsim;
import org.mvel2.compiler.BlankLiteral;
import org.mvel2.compiler.ExecutableStatement;
import org.mvel2.util.ASTBinaryTree;
import org.mvel2.util.ASTLinkedList;
import org.mvel2.util.ParseTools;

import platform.PlatformFlags;

import reportmodel.CustomAttribute;
import reportmodel.Report;

import reports.ReportJsonCodec;

import sheetlimits.SheetVersion;

import sheetmodel.SheetEntry;

import sheetnames.SheetNameRules;

import sheetutil.CellRefConstants;
import sheetutil.DecimalDigits;
import sheetutil.DoubleBits;
import sheetutil.ExpandedDouble;

import transport.PayloadTransformer;

import versions.LibraryVersions;

import workbook.BookData;
import workbook.ExternSheetTable;

public class CommonUtils implements InstanceFactory, TaskListenerImpl.OnRaise<Object, UploadTask.TaskSnapshot>, ObjectConstructor, ReportJsonCodec.ValueParser, CompletionListener, PayloadTransformer, Continuation, ResponseCallback, LibraryVersions.VersionExtractor {
    public static final int[] cardViewAttrs = {android.R.attr.minWidth, android.R.attr.minHeight, R.attr.cardBackgroundColor, R.attr.cardCornerRadius, R.attr.cardElevation, R.attr.cardMaxElevation, R.attr.cardPreventCornerOverlap, R.attr.cardUseCompatPadding, R.attr.contentPadding, R.attr.contentPaddingBottom, R.attr.contentPaddingLeft, R.attr.contentPaddingRight, R.attr.contentPaddingTop};
    public static final int[] draweeAttrs = {R.attr.actualImageScaleType, R.attr.backgroundImage, R.attr.fadeDuration, R.attr.failureImage, R.attr.failureImageScaleType, R.attr.overlayImage, R.attr.placeholderImage, R.attr.placeholderImageScaleType, R.attr.pressedStateOverlayImage, R.attr.progressBarAutoRotateInterval, R.attr.progressBarImage, R.attr.progressBarImageScaleType, R.attr.retryImage, R.attr.retryImageScaleType, R.attr.roundAsCircle, R.attr.roundBottomLeft, R.attr.roundBottomRight, R.attr.roundTopLeft, R.attr.roundTopRight, R.attr.roundWithOverlayColor, R.attr.roundedCornerRadius, R.attr.roundingBorderColor, R.attr.roundingBorderPadding, R.attr.roundingBorderWidth, R.attr.viewAspectRatio};
    public static final int[] fabMenuAttrs = {R.attr.menu_animationDelayPerItem, R.attr.menu_backgroundColor, R.attr.menu_buttonSpacing, R.attr.menu_buttonToggleAnimation, R.attr.menu_colorNormal, R.attr.menu_colorPressed, R.attr.menu_colorRipple, R.attr.menu_fab_hide_animation, R.attr.menu_fab_label, R.attr.menu_fab_show_animation, R.attr.menu_fab_size, R.attr.menu_icon, R.attr.menu_labels_colorNormal, R.attr.menu_labels_colorPressed, R.attr.menu_labels_colorRipple, R.attr.menu_labels_cornerRadius, R.attr.menu_labels_customFont, R.attr.menu_labels_ellipsize, R.attr.menu_labels_hideAnimation, R.attr.menu_labels_margin, R.attr.menu_labels_maxLines, R.attr.menu_labels_padding, R.attr.menu_labels_paddingBottom, R.attr.menu_labels_paddingLeft, R.attr.menu_labels_paddingRight, R.attr.menu_labels_paddingTop, R.attr.menu_labels_position, R.attr.menu_labels_showAnimation, R.attr.menu_labels_showShadow, R.attr.menu_labels_singleLine, R.attr.menu_labels_style, R.attr.menu_labels_textColor, R.attr.menu_labels_textSize, R.attr.menu_openDirection, R.attr.menu_shadowColor, R.attr.menu_shadowRadius, R.attr.menu_shadowXOffset, R.attr.menu_shadowYOffset, R.attr.menu_showShadow};
    public static final int[] fastScrollAttrs = {R.attr.fastScrollAutoHide, R.attr.fastScrollAutoHideDelay, R.attr.fastScrollPopupBackgroundSize, R.attr.fastScrollPopupBgColor, R.attr.fastScrollPopupPosition, R.attr.fastScrollPopupTextColor, R.attr.fastScrollPopupTextSize, R.attr.fastScrollThumbColor, R.attr.fastScrollThumbEnabled, R.attr.fastScrollThumbInactiveColor, R.attr.fastScrollTrackColor};
    public static final int[] floatingActionButtonAttrs = {android.R.attr.enabled, R.attr.backgroundTint, R.attr.backgroundTintMode, R.attr.borderWidth, R.attr.elevation, R.attr.ensureMinTouchTargetSize, R.attr.fabCustomSize, R.attr.fabSize, R.attr.fab_animDuration, R.attr.fab_backgroundAnimDuration, R.attr.fab_backgroundColor, R.attr.fab_colorDisabled, R.attr.fab_colorNormal, R.attr.fab_colorPressed, R.attr.fab_colorRipple, R.attr.fab_elevation, R.attr.fab_elevationCompat, R.attr.fab_hideAnimation, R.attr.fab_iconLineMorphing, R.attr.fab_iconSize, R.attr.fab_iconSrc, R.attr.fab_interpolator, R.attr.fab_label, R.attr.fab_progress, R.attr.fab_progress_backgroundColor, R.attr.fab_progress_color, R.attr.fab_progress_indeterminate, R.attr.fab_progress_max, R.attr.fab_progress_showBackground, R.attr.fab_radius, R.attr.fab_shadowColor, R.attr.fab_shadowRadius, R.attr.fab_shadowXOffset, R.attr.fab_shadowYOffset, R.attr.fab_showAnimation, R.attr.fab_showShadow, R.attr.fab_size, R.attr.hideMotionSpec, R.attr.hoveredFocusedTranslationZ, R.attr.maxImageSize, R.attr.pressedTranslationZ, R.attr.rippleColor, R.attr.shapeAppearance, R.attr.shapeAppearanceOverlay, R.attr.showMotionSpec, R.attr.useCompatPadding};
    public static final int[] iconAttrs = {R.attr.iconCode, R.attr.iconColor, R.attr.iconFont, R.attr.iconSize, R.attr.iconText};
    public static final CommonUtils instanceD = new CommonUtils();
    public static final CommonUtils instanceF = new CommonUtils();
    public static final CommonUtils instanceL = new CommonUtils();
    public static final CommonUtils instanceP = new CommonUtils();
    public static final CommonUtils instanceQ = new CommonUtils();
    public static final CommonUtils instanceW = new CommonUtils();
    public static final int[] materialSpinnerAttrs = {R.attr.ms_alignLabels, R.attr.ms_arrowColor, R.attr.ms_arrowSize, R.attr.ms_baseColor, R.attr.ms_dropDownHintView, R.attr.ms_enableErrorLabel, R.attr.ms_enableFloatingLabel, R.attr.ms_error, R.attr.ms_errorColor, R.attr.ms_errorLeftMargin, R.attr.ms_floatingLabelColor, R.attr.ms_floatingLabelText, R.attr.ms_highlightColor, R.attr.ms_hint, R.attr.ms_hintColor, R.attr.ms_hintView, R.attr.ms_isRtl, R.attr.ms_multiline, R.attr.ms_nbErrorLines, R.attr.ms_thickness, R.attr.ms_thickness_error, R.attr.ms_typeface};
    public static final int[] orientationAttrs = {android.R.attr.orientation};
    public static ProgressDialog progressDialog = null;
    // Soundex digit for each letter A..Z ('0' means the letter is not coded)
    public static final char[] soundexCodes = "01230120022455012623010202".toCharArray();
    public static String sharedTitle = null;
    public static Object sharedValue;
    public static final int[] textAttrs = {R.attr.textColor, R.attr.textSize};
    public static final int[] toolTypeAttrs = {R.attr.toolType};
    public static final int[] viewPagerHeaderAttrs = {R.attr.viewpager_animatedHeaderImage, R.attr.viewpager_color, R.attr.viewpager_disableToolbar, R.attr.viewpager_displayToolbarWhenSwipe, R.attr.viewpager_enableToolbarElevation, R.attr.viewpager_header, R.attr.viewpager_headerAdditionalHeight, R.attr.viewpager_headerAlpha, R.attr.viewpager_headerHeight, R.attr.viewpager_hideLogoWithFade, R.attr.viewpager_hideToolbarAndTitle, R.attr.viewpager_imageHeaderDarkLayerAlpha, R.attr.viewpager_logo, R.attr.viewpager_logoMarginTop, R.attr.viewpager_pagerTitleStrip, R.attr.viewpager_parallaxHeaderFactor, R.attr.viewpager_transparentToolbar, R.attr.viewpager_viewpager};
    public static final int[] weekViewAttrs = {R.attr.columnGap, R.attr.dayBackgroundColor, R.attr.dayNameLength, R.attr.eventCornerRadius, R.attr.eventMarginVertical, R.attr.eventPadding, R.attr.eventTextColor, R.attr.eventTextSize, R.attr.firstDayOfWeek, R.attr.futureBackgroundColor, R.attr.futureWeekendBackgroundColor, R.attr.headerColumnBackground, R.attr.headerColumnPadding, R.attr.headerColumnTextColor, R.attr.headerRowBackgroundColor, R.attr.headerRowPadding, R.attr.horizontalFlingEnabled, R.attr.hourHeight, R.attr.hourSeparatorColor, R.attr.hourSeparatorHeight, R.attr.maxHourHeight, R.attr.minHourHeight, R.attr.noOfVisibleDays, R.attr.nowLineColor, R.attr.nowLineThickness, R.attr.overlappingEventGap, R.attr.pastBackgroundColor, R.attr.pastWeekendBackgroundColor, R.attr.showDistinctPastFutureColor, R.attr.showDistinctWeekendColor, R.attr.showNowLine, R.attr.textSize, R.attr.todayBackgroundColor, R.attr.todayHeaderTextColor, R.attr.verticalFlingEnabled, R.attr.xScrollingSpeed};
    public static final int[] zoomAttrs = {R.attr.colorFilter, R.attr.colorFilterAlpha, R.attr.drawableStart, R.attr.drawableTop, R.attr.forceDimension, R.attr.img_vertical_alignment, R.attr.isZoomable, R.attr.layout_mode, R.attr.scaleImage, R.attr.scaleType, R.attr.txt_vertical_alignment};

    public CommonUtils() {
    }

    public static int blendColor(int color1, int color2, float ratio) {
        if (color1 == color2) {
            return color2;
        }
        if (ratio == 0.0f) {
            return color1;
        }
        if (ratio == 1.0f) {
            return color2;
        }
        int a1 = Color.alpha(color1);
        int alpha = Math.round((Color.alpha(color2) - a1) * ratio + a1);
        int r1 = Color.red(color1);
        int red = Math.round((Color.red(color2) - r1) * ratio + r1);
        int g1 = Color.green(color1);
        int green = Math.round((Color.green(color2) - g1) * ratio + g1);
        int b1 = Color.blue(color1);
        return Color.argb(alpha, red, green, Math.round((Color.blue(color2) - b1) * ratio + b1));
    }

    public static String[] popOperands(Stack stack, int number) {
        String[] operands = new String[number];
        for (int i = number - 1; i >= 0; i--) {
            if (stack.isEmpty()) {
                throw new IllegalStateException(("Too few arguments supplied to operation. Expected (" + number + ") operands but got (") + (number - i - 1) + ")");
            }
            operands[i] = (String) stack.pop();
        }
        return operands;
    }

    public static BigDecimal readBigDecimal(Parcel in) {
        if (in.readByte() == 0) {
            return null;
        }
        return new BigDecimal(in.readString());
    }

    public static Integer readInteger(Parcel in) {
        if (in.readByte() == 0) {
            return null;
        }
        return Integer.valueOf(in.readInt());
    }

    public static String toPropertyName(String name) {
        char[] propertyChars;
        char[] chars = name.toCharArray();
        if (chars.length > 3 && chars[1] == 'e' && chars[2] == 't') {
            propertyChars = new char[(chars.length - 3)];
            if (chars[0] == 'g' || chars[0] == 's') {
                propertyChars[0] = Character.toLowerCase(chars[3]);
                for (int i = 1; i < propertyChars.length; i++) {
                    propertyChars[i] = chars[i + 3];
                }
                return new String(propertyChars);
            }
        } else if (chars.length > 2 && chars[0] == 'i' && chars[1] == 's') {
            propertyChars = new char[(chars.length - 2)];
            propertyChars[0] = Character.toLowerCase(chars[2]);
            for (int i = 1; i < propertyChars.length; i++) {
                propertyChars[i] = chars[i + 2];
            }
            return new String(propertyChars);
        }
        return name;
    }

    public static Class resolveClass(ASTLinkedList stack, boolean majorTypeOnly) {
        ASTNode node = stack.firstNode();
        if (node == null) {
            return Object.class;
        }
        if (stack.size() == 1) {
            return node.getEgressType();
        }
        ASTLinkedList inspector = new ASTLinkedList(stack.firstNode());
        ASTBinaryTree attr = new ASTBinaryTree(inspector.nextNode());
        while (inspector.hasMoreNodes()) {
            node = inspector.nextNode();
            if (node instanceof EndOfStatement) {
                if (inspector.hasMoreNodes()) {
                    attr = new ASTBinaryTree(inspector.nextNode());
                }
            } else {
                attr = attr.append(node);
            }
        }
        return attr.getReturnType(majorTypeOnly);
    }

    public static String toSetterName(String name) {
        char[] chars = new char[(name.length() + 3)];
        chars[0] = 's';
        chars[1] = 'e';
        chars[2] = 't';
        chars[3] = Character.toUpperCase(name.charAt(0));
        for (int idx = name.length() - 1; idx != 0; idx--) {
            chars[idx + 3] = name.charAt(idx);
        }
        return new String(chars);
    }

    public static final String errorCodeToString(int errorCode) {
        switch (errorCode) {
            case 0:
                return "#NULL!";
            case 7:
                return "#DIV/0!";
            case 15:
                return "#VALUE!";
            case 23:
                return "#REF!";
            case 29:
                return "#NAME?";
            case 36:
                return "#NUM!";
            case 42:
                return "#N/A";
            default:
                throw new IllegalArgumentException("Bad error code (" + errorCode + ")");
        }
    }

    public static boolean sameElements(Object[] list1, Object[] list2) {
        for (Object o : list1) {
            boolean alreadyAMatch = false;
            int idx2 = 0;
            while (!alreadyAMatch && idx2 < list2.length) {
                if (o.equals(list2[idx2])) {
                    alreadyAMatch = true;
                    list2[idx2] = null;
                }
                idx2++;
            }
            if (!alreadyAMatch) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasRequestBody(String method) {
        return method.equals("POST") || method.equals("PATCH") || method.equals("PUT") || method.equals("DELETE") || method.equals("MOVE");
    }

    public static boolean invalidatesCache(String method) {
        return method.equals("POST") || method.equals("PATCH") || method.equals("PUT") || method.equals("DELETE") || method.equals("MOVE");
    }

    public static boolean isAssignableOrBoxed(Class targetCls, Class checkCls) {
        if (targetCls.isAssignableFrom(checkCls)) {
            return true;
        }
        if (targetCls.isPrimitive()) {
            return isBoxedPrimitiveOf(checkCls, targetCls);
        }
        if (!checkCls.isPrimitive() || !isBoxedPrimitiveOf(targetCls, checkCls)) {
            return false;
        }
        return true;
    }

    public static boolean isSmallScreen(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        boolean lowDpi = metrics.densityDpi < 240;
        boolean shortScreenHeight = metrics.heightPixels < 800;
        if (lowDpi || shortScreenHeight) {
            return true;
        }
        return false;
    }

    public static boolean isBoxedPrimitiveOf(Class boxedCls, Class primitiveCls) {
        if (primitiveCls == Integer.TYPE) {
            return boxedCls == Integer.class;
        }
        if (primitiveCls == Long.TYPE) {
            return boxedCls == Long.class;
        }
        if (primitiveCls == Double.TYPE) {
            return boxedCls == Double.class;
        }
        if (primitiveCls == Float.TYPE) {
            return boxedCls == Float.class;
        }
        if (primitiveCls == Short.TYPE) {
            return boxedCls == Short.class;
        }
        if (primitiveCls == Byte.TYPE) {
            return boxedCls == Byte.class;
        }
        if (primitiveCls == Character.TYPE) {
            return boxedCls == Character.class;
        }
        if (primitiveCls == Boolean.TYPE) {
            return boxedCls == Boolean.class;
        }
        return false;
    }

    public static void checkNotEmpty(String string) {
        if (string == null || string.length() == 0) {
            throw new IllegalArgumentException("String must not be empty");
        }
    }

    public static void requireNotEmpty(String string, String message) {
        if (string == null || string.length() == 0) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void addOperatorNode(int operator, ASTNode lhs, ASTNode txNode, ASTLinkedList stack, ASTLinkedList postFix, ParserContext ctx) {
        switch (operator) {
            case 24:
                postFix.addTokenNode(new RegExMatchNode(lhs, stack.nextNode(), ctx));
                return;
            case 25:
                postFix.addTokenNode(new Instance(lhs, stack.nextNode(), ctx));
                return;
            case 26:
                postFix.addTokenNode(new Contains(lhs, stack.nextNode(), ctx));
                return;
            case 27:
                postFix.addTokenNode(new Soundslike(lhs, stack.nextNode(), ctx));
                return;
            case 28:
                postFix.addTokenNode(new Strsim(lhs, stack.nextNode(), ctx));
                return;
            case 29:
                if (!ctx.isStrongTyping() || lhs.getEgressType() == Boolean.class || lhs.getEgressType() == Boolean.TYPE) {
                    break;
                } else {
                    throw new RuntimeException("Condition of ternary operator is not of type boolean. Found " + lhs.getEgressType());
                }
            case 36:
                postFix.addTokenNode(new Convertable(lhs, stack.nextNode(), ctx));
                return;
        }
        postFix.addTokenNode(lhs, txNode);
    }

    public static String basicAuthHeader(String username, String password) {
        String userpass = username + ":" + password;
        try {
            return "Basic " + ByteString.of(userpass.getBytes("ISO-8859-1")).base64();
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError();
        }
    }

    public static boolean isUpdateMethod(String method) {
        return isPostLike(method) || method.equals("OPTIONS") || method.equals("DELETE") || method.equals("PROPFIND") || method.equals("MKCOL") || method.equals("LOCK");
    }

    public static boolean isNotReadMethod(String method) {
        return !method.equals("GET") && !method.equals("HEAD");
    }

    public static String formatSheetReference(EvaluationContext formula, int externSheetIndex, String sheetRef) {
        ExternSheetTable ess = formula.book.externSheets;
        int bookIndex = ess.refs.getRef(externSheetIndex).bookIndex;
        ess.books[bookIndex].name.getClass();
        BookData frBook = formula.book;
        int sheetIndex = frBook.externSheets.refs.getRef(externSheetIndex).sheetIndex;
        String sheetName;
        if (sheetIndex >= 0) {
            ArrayList sheets = frBook.sheets;
            if (sheetIndex < sheets.size()) {
                sheetName = ((SheetEntry) sheets.get(sheetIndex)).sheetName;
            } else {
                sheetName = "";
            }
        } else {
            sheetName = "";
        }
        StringBuffer sb = new StringBuffer(sheetRef.length() + sheetName.length() + 4);
        boolean needQuotes = true;
        if (sheetName.length() < 1) {
            sb.append("#REF");
        } else {
            Pattern cellRefPattern = SheetNameRules.cellRefPattern;
            int nameLength = sheetName.length();
            if (nameLength < 1) {
                throw new RuntimeException("Zero length string is an invalid sheet name");
            }
            // A name starting with a digit is always quoted
            if (!Character.isDigit(sheetName.charAt(0))) {
                int pos = 0;
                while (true) {
                    if (pos >= nameLength) {
                        // Only plain characters: quote names that read as a cell reference or a boolean
                        if (Character.isLetter(sheetName.charAt(0)) && Character.isDigit(sheetName.charAt(nameLength - 1))) {
                            Matcher matcher = SheetNameRules.cellRefPattern.matcher(sheetName);
                            boolean isCellReference;
                            if (matcher.matches()) {
                                String columnPart = matcher.group(1);
                                String rowPart = matcher.group(2);
                                SheetVersion version = SheetVersion.EXCEL97;
                                int columnLimit = CellRefConstants.columnLimit;
                                String lastColumn = version.lastColumnName();
                                int lastColumnLength = lastColumn.length();
                                int columnLength = columnPart.length();
                                if (!(columnLength > lastColumnLength || columnLength == lastColumnLength && columnPart.toUpperCase().compareTo(lastColumn) > 0)) {
                                    int row = Integer.parseInt(rowPart);
                                    if (row < 0) {
                                        throw new IllegalStateException("Invalid rowStr '" + rowPart + "'.");
                                    }
                                    isCellReference = row != 0 && row <= version.maxRows();
                                } else {
                                    isCellReference = false;
                                }
                            } else {
                                isCellReference = false;
                            }
                            if (isCellReference) {
                                break;
                            }
                        }
                        char first = sheetName.charAt(0);
                        boolean isBooleanName;
                        if (first == 'F' || first == 'f') {
                            isBooleanName = "FALSE".equalsIgnoreCase(sheetName);
                        } else if (first == 'T' || first == 't') {
                            isBooleanName = "TRUE".equalsIgnoreCase(sheetName);
                        } else {
                            isBooleanName = false;
                        }
                        if (isBooleanName) {
                            break;
                        }
                        needQuotes = false;
                        break;
                    }
                    char ch = sheetName.charAt(pos);
                    if (!Character.isLetterOrDigit(ch)) {
                        if (ch == '\t' || ch == '\n' || ch == '\r') {
                            throw new RuntimeException("Illegal character (0x" + Integer.toHexString(ch) + ") found in sheet name");
                        }
                        if (ch != '.' && ch != '_') {
                            break;
                        }
                    }
                    pos++;
                }
            }
            if (needQuotes) {
                sb.append('\'');
                int len = sheetName.length();
                for (int i = 0; i < len; i++) {
                    char c = sheetName.charAt(i);
                    if (c == '\'') {
                        sb.append('\'');
                    }
                    sb.append(c);
                }
                sb.append('\'');
            } else {
                sb.append(sheetName);
            }
        }
        sb.append('!').append(sheetRef);
        return sb.toString();
    }

    public static void decodeOperand(int operand, OperandVisitor ptgVisitor) {
        int opClass = operand >>> 24;
        switch (opClass) {
            case 0:
            case 1:
                ptgVisitor.visitHighWord(operand >>> 16);
                return;
            case 16:
            case 17:
            case 18:
            case 23:
                ptgVisitor.visitIndexed(opClass, (operand & 16776960) >> 8);
                return;
            case 19:
            case 20:
            case 21:
                ptgVisitor.visitClassCode(opClass);
                return;
            case 22:
                int errVal = operand >>> 16;
                ptgVisitor.visitHighWord(errVal);
                return;
            default:
                switch (opClass) {
                    case 66:
                    case 67:
                    case 68:
                    case 69:
                    case 70:
                        ptgVisitor.visitIndexed(opClass, (operand & 16776960) >> 8);
                        return;
                    case 71:
                    case 72:
                    case 73:
                    case 74:
                    case 75:
                        ptgVisitor.visitRaw(operand);
                        return;
                    default:
                        throw new IllegalArgumentException();
                }
        }
    }

    public static boolean isPostLike(String method) {
        return method.equals("POST") || method.equals("PUT") || method.equals("PATCH") || method.equals("PROPPATCH") || method.equals("REPORT");
    }

    public static BinaryOperation createArithmeticNode(int operator, ParserContext ctx, ASTNode lhs, ASTNode rhs) {
        if (lhs.getEgressType() != Integer.class || rhs.getEgressType() != Integer.class) {
            return new BinaryOperation(operator, lhs, rhs, ctx);
        }
        switch (operator) {
            case 0:
                return new IntAdd(lhs, rhs, ctx);
            case 1:
                return new IntSub(lhs, rhs, ctx);
            case 2:
                return new IntMult(lhs, rhs, ctx);
            case 3:
                return new IntDiv(lhs, rhs, ctx);
            default:
                return new BinaryOperation(operator, lhs, rhs, ctx);
        }
    }

    public static int toIntExact(long value) {
        if (-2147483648L <= value && value <= 2147483647L) {
            return (int) value;
        }
        throw new ArithmeticException("Value cannot fit in an int: " + value);
    }

    public static void appendObjectInfo(androidx.lifecycle.LifecycleOwner back, StringBuilder out) {
        if (back == null) {
            out.append("null");
            return;
        }
        String v = back.getClass().getSimpleName();
        if (v.length() <= 0) {
            v = back.getClass().getName();
            int dot = v.lastIndexOf(46);
            if (dot > 0) {
                v = v.substring(dot + 1);
            }
        }
        out.append(v);
        out.append('{').append(Integer.toHexString(System.identityHashCode(back)));
    }

    public static Number negate(Object number) {
        if (number instanceof Integer) {
            return -((Integer) number).intValue();
        }
        if (number instanceof Double) {
            return -((Double) number).doubleValue();
        }
        if (number instanceof Float) {
            return -((Float) number).floatValue();
        }
        if (number instanceof Short) {
            return -((Short) number).shortValue();
        }
        throw new CompileException("expected a numeric type but found: " + number.getClass().getName(), new char[0], 0);
    }

    public static int skipUntilAny(String searchIn, int start, String chars) {
        while (start < searchIn.length() && chars.indexOf(searchIn.charAt(start)) == -1) {
            start++;
        }
        return start;
    }

    public static void checkLongRange(long timestampMillis, long min, long max, String label) {
        if (timestampMillis < min) {
            throw new IllegalArgumentException(String.format(Locale.US, "%s is out of range of [%d, %d] (too low)", label, Long.valueOf(min), Long.valueOf(max)));
        } else if (timestampMillis > max) {
            throw new IllegalArgumentException(String.format(Locale.US, "%s is out of range of [%d, %d] (too high)", label, Long.valueOf(min), Long.valueOf(max)));
        }
    }

    public static int skipWhitespace(int p, String input) {
        while (p < input.length()) {
            char c = input.charAt(p);
            if (c == ' ' || c == '\t') {
                p++;
            } else {
                return p;
            }
        }
        return p;
    }

    public static String soundex(String surname) {
        char[] s = surname.toUpperCase().toCharArray();
        StringBuilder value = new StringBuilder();
        char lastDigit = '?';
        int i = 0;
        while (i < s.length && value.length() < 4 && s[i] != ',') {
            if (s[i] >= 'A' && s[i] <= 'Z' && s[i] != lastDigit) {
                char newDigit = soundexCodes[s[i] - 65];
                if (newDigit != '0') {
                    value.append(newDigit);
                }
                lastDigit = s[i];
            }
            i++;
        }
        if (value.length() == 0) {
            return null;
        }
        for (int length = value.length(); length < 4; length++) {
            value.append('0');
        }
        return value.toString();
    }

    public static n1_2 createHttpClient() {
        if (u2_2.e == null)
            return new u2_2();
        return new h_2(0, 0);
    }

    public static Class boxType(Class c) {
        if (!c.isPrimitive()) {
            return c;
        }
        if (c == Integer.TYPE) {
            return Integer.class;
        }
        if (c == Long.TYPE) {
            return Long.class;
        }
        if (c == Double.TYPE) {
            return Double.class;
        }
        if (c == Float.TYPE) {
            return Float.class;
        }
        if (c == Short.TYPE) {
            return Short.class;
        }
        if (c == Byte.TYPE) {
            return Byte.class;
        }
        if (c == Character.TYPE) {
            return Character.class;
        }
        return Boolean.class;
    }

    public static int downloadFile(File f2, String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) FirebasePerfUrlConnection.instrument((new URL(url + "?x=" + System.currentTimeMillis()).openConnection()));
            c.connect();
            try (InputStream input = c.getInputStream();
                 FileOutputStream output = new FileOutputStream(f2)) {
                c.getContentLength();
                byte[] buffer = new byte[1048576];
                while (true) {
                    int readCount = input.read(buffer);
                    if (readCount > 0) {
                        output.write(buffer, 0, readCount);
                    } else {
                        return 0;
                    }
                }
            } finally {
                c.disconnect();
            }
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
            return 1;
        } catch (MalformedURLException mue) {
            mue.printStackTrace();
            return 2;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return 3;
        }
    }

    public static Class arrayTypeOf(Class aClass) {
        if (!aClass.isPrimitive()) {
            throw new RuntimeException(aClass + " is not a primitive type");
        } else if (aClass == Integer.TYPE) {
            return int[].class;
        } else {
            if (aClass == Long.TYPE) {
                return long[].class;
            }
            if (aClass == Double.TYPE) {
                return double[].class;
            }
            if (aClass == Float.TYPE) {
                return float[].class;
            }
            if (aClass == Short.TYPE) {
                return short[].class;
            }
            if (aClass == Byte.TYPE) {
                return byte[].class;
            }
            if (aClass == Character.TYPE) {
                return char[].class;
            }
            return boolean[].class;
        }
    }

    public static boolean arraysEqual(byte[] data1, byte[] data2) {
        if (data1.length != data2.length) {
            return false;
        }
        for (int ct = 0; ct < data1.length; ct++) {
            if (data1[ct] != data2[ct]) {
                return false;
            }
        }
        return true;
    }

    // Renders a double the way a spreadsheet shows it: at most 15 significant digits
    public static String doubleToString(double value) {
        long bits = Double.doubleToLongBits(value);
        boolean isNegative = bits < 0L;
        if (isNegative) {
            bits &= 0x7fffffffffffffffL;
        }
        if (bits == 0L) {
            if (!isNegative) {
                return "0";
            }
        } else {
            DoubleBits doubleValue = new DoubleBits(bits);
            int binExpval = doubleValue.binaryExponent;
            if (binExpval >= -1022) {
                if (binExpval == 1024) {
                    if (bits == -276939487313920L) {
                        return "3.484840871308E+308";
                    }
                    isNegative = false;
                }
                BigDecimal bigPowTenAdj = DecimalDigits.adjustment;
                int initialExp10;
                if (binExpval <= 49 && binExpval >= 46) {
                    initialExp10 = 0;
                } else {
                    initialExp10 = -(15204352 - 315653 * binExpval + 524288 >> 20);
                }
                Object lowerBoundRef = ExpandedDouble.lowerBound;
                BigInteger significand = doubleValue.significand;
                ExpandedDouble expanded = new ExpandedDouble(significand, binExpval);
                if (initialExp10 != 0) {
                    expanded.scaleByPowerOfTen(-initialExp10);
                }
                int expandedExponent = expanded.binaryExponent;
                // Bring the value into the range that yields 15 decimal digits
                switch (expanded.significand.bitLength() + expandedExponent - 64) {
                    case 46: {
                        int shift = expanded.significand.bitLength() - 64;
                        if (expanded.significand.compareTo(ExpandedDouble.lowerBound.shiftLeft(shift)) > 0) {
                            break;
                        }
                    }
                    case 44:
                    case 45:
                        expanded.scaleByPowerOfTen(1);
                        initialExp10--;
                        break;
                    case 47:
                    case 48:
                        break;
                    case 49: {
                        int shift = expanded.significand.bitLength() - 64;
                        if (expanded.significand.compareTo(ExpandedDouble.upperBound.shiftLeft(shift)) < 0) {
                            break;
                        }
                    }
                    case 50:
                        expanded.scaleByPowerOfTen(-1);
                        initialExp10++;
                        break;
                    default: {
                        int currentExponent = expanded.binaryExponent;
                        throw new IllegalStateException("Bad binary exp " + (expanded.significand.bitLength() + currentExponent - 64) + ".");
                    }
                }
                int bitLength = expanded.significand.bitLength();
                int excessBits = bitLength - 64;
                if (excessBits != 0) {
                    if (excessBits < 0) {
                        throw new IllegalStateException("Not enough precision");
                    }
                    expanded.binaryExponent += excessBits;
                    if (excessBits > 32) {
                        int skipped = excessBits - 1 & 0xffffe0;
                        expanded.significand = expanded.significand.shiftRight(skipped);
                        excessBits -= skipped;
                        bitLength -= skipped;
                    }
                    if (excessBits < 1) {
                        throw new IllegalStateException();
                    }
                    BigInteger rounded = expanded.significand;
                    if (excessBits < 1) {
                        BigInteger[] halfUnits = ExpandedDouble.Rounding.halfUnits;
                    } else {
                        rounded = rounded.add(ExpandedDouble.Rounding.halfUnits[excessBits]);
                    }
                    expanded.significand = rounded;
                    if (rounded.bitLength() > bitLength) {
                        excessBits++;
                        expanded.binaryExponent++;
                    }
                    expanded.significand = expanded.significand.shiftRight(excessBits);
                }
                int fractionShift = expanded.binaryExponent - 39;
                int roundingBits = expanded.significand.intValue() << fractionShift & 0xffff80;
                long mantissa = expanded.significand.shiftRight(64 - expanded.binaryExponent - 1).longValue();
                Object adjustmentRef = DecimalDigits.adjustment;
                StringBuilder fpRepStr = new StringBuilder(21);
                if (isNegative) {
                    fpRepStr.append('-');
                }
                if (roundingBits >= 8388608) {
                    mantissa += 1L;
                }
                DecimalDigits fpRep2;
                if (mantissa < 1000000000000000L) {
                    fpRep2 = new DecimalDigits(mantissa, 0, initialExp10);
                } else {
                    long reduced = mantissa / 10L;
                    fpRep2 = new DecimalDigits(reduced, 0, initialExp10 + 1);
                }
                int exp = fpRep2.decimalExponent + 14;
                int absExp = Math.abs(exp);
                long digits = fpRep2.digits;
                String digitsStr;
                if (absExp > 98) {
                    StringBuilder roundedDigits = new StringBuilder(24);
                    roundedDigits.append(digits + 5L);
                    roundedDigits.setCharAt(roundedDigits.length() - 1, '0');
                    digitsStr = roundedDigits.toString();
                    if (digitsStr.length() == 16) {
                        exp++;
                    }
                } else {
                    digitsStr = Long.toString(digits);
                }
                int ct = digitsStr.length() - 1;
                while (digitsStr.charAt(ct) == '0') {
                    if (--ct < 0) {
                        throw new RuntimeException("No non-zero digits found");
                    }
                }
                int digitCount = ct + 1;
                if (exp < 0) {
                    int negExp = -exp;
                    int zeros = negExp - 1;
                    if (zeros + 2 + digitCount > 20) {
                        fpRepStr.append(digitsStr.charAt(0));
                        if (digitCount > 1) {
                            fpRepStr.append('.');
                            fpRepStr.append(digitsStr.subSequence(1, digitCount));
                        }
                        fpRepStr.append("E-");
                        if (negExp < 10) {
                            fpRepStr.append('0');
                            fpRepStr.append((char) (negExp + 48));
                        } else {
                            fpRepStr.append(negExp);
                        }
                    } else {
                        fpRepStr.append("0.");
                        for (; zeros > 0; zeros--) {
                            fpRepStr.append('0');
                        }
                        fpRepStr.append(digitsStr.subSequence(0, digitCount));
                    }
                } else if (exp > 19) {
                    fpRepStr.append(digitsStr.charAt(0));
                    if (digitCount > 1) {
                        fpRepStr.append('.');
                        fpRepStr.append(digitsStr.subSequence(1, digitCount));
                    }
                    fpRepStr.append("E+");
                    if (exp < 10) {
                        fpRepStr.append('0');
                        fpRepStr.append((char) (exp + 48));
                    } else {
                        fpRepStr.append(exp);
                    }
                } else {
                    int fractionDigits = digitCount - exp - 1;
                    if (fractionDigits > 0) {
                        int intDigits = exp + 1;
                        fpRepStr.append(digitsStr.subSequence(0, intDigits));
                        fpRepStr.append('.');
                        fpRepStr.append(digitsStr.subSequence(intDigits, digitCount));
                    } else {
                        fpRepStr.append(digitsStr.subSequence(0, digitCount));
                        for (int pad = -fractionDigits; pad > 0; pad--) {
                            fpRepStr.append('0');
                        }
                    }
                }
                return fpRepStr.toString();
            }
            if (!isNegative) {
                return "0";
            }
        }
        return "-0";
    }

    public static String escapeBytes(com.google.protobuf.ByteString b) {
        StringBuilder result = new StringBuilder(b.size());
        for (int i = 0; i < b.size(); i++) {

            final byte c = b.byteAt(i);
            switch (c) {
                case '\"':
                    result.append("\\\"");
                    break;
                case '\'':
                    result.append("\\'");
                    break;
                case '\\':
                    result.append("\\\\");
                    break;
                case '\n':
                    result.append("\\n");
                    break;
                case '\r':
                    result.append("\\r");
                    break;
                case '\t':
                    result.append("\\t");
                    break;
                case '\u000b':
                    result.append("\\v");
                    break;
                case '\u0007':
                    result.append("\\a");
                    break;
                case '\b':
                    result.append("\\b");
                    break;
                case '\f':
                    result.append("\\f");
                    break;
                default:
                    // Note:  Bytes with the high-order bit set should be escaped.  Since
                    //   bytes are signed, such bytes will compare less than 0x20, hence
                    //   the following line is correct.
                    if (c >= 0x20 && c <= 0x7e) {
                        result.append((char) c);
                    } else {
                        result.append('\\');
                        result.append((char) ('0' + ((c >>> 6) & 0x3)));
                        result.append((char) ('0' + ((c >>> 3) & 0x7)));
                        result.append((char) ('0' + (c & 0x7)));
                    }
                    break;
            }
        }
        return result.toString();
    }

    public static void traverseTree(NodeVisitor function, Node root) {
        int depth = 0;
        Node node = root;
        while (node != null) {
            function.head(node, depth);
            if (node.childNodeSize() > 0) {
                depth++;
                node = node.childNodes().get(0);
            } else {
                while (true) {
                    if (node.nextSibling() != null) {
                        break;
                    } else if (depth <= 0) {
                        break;
                    } else {
                        function.tail(node, depth);
                        depth--;
                        node = node.parentNode();
                    }
                }
                function.tail(node, depth);
                if (node == root) {
                    return;
                }
                node = node.nextSibling();
            }
        }
    }

    public static void checkOperandType(ParserContext ctx, ASTNode left, Class type, boolean firstPass) {
        Class cls = ParseTools.boxPrimitive(left.getEgressType());
        if (firstPass) {
            if ((cls == null || !ParseTools.boxPrimitive(type).isAssignableFrom(cls)) && !Object.class.equals(cls) && ctx.isStrictTypeEnforcement()) {
                throw new CompileException("was expecting type: " + type.getName() + "; but found type: " + (cls != null ? cls.getName() : "<Unknown>"), new char[0], 0);
            }
        } else if (cls == null || !(Object.class.equals(cls) || ParseTools.boxPrimitive(type).isAssignableFrom(cls))) {
            throw new CompileException("was expecting type: " + type.getName() + "; but found type: " + (cls != null ? cls.getName() : "<Unknown>"), new char[0], 0);
        }
    }


    public static void checkChronologyRange(org.joda.time.DateTimeField iChronology, int value, int min, int max) {
        if (value < min || value > max) {
            throw new org.joda.time.IllegalFieldValueException(iChronology.getType(), Integer.valueOf(value), Integer.valueOf(min), Integer.valueOf(max));
        }
    }

    public static void checkCompiledType(ParserContext ctx, ExecutableStatement compiledExpression, Class cls, boolean firstPass) {
        Class targetType = compiledExpression.getKnownEgressType();
        if (firstPass) {
            if (targetType != null && ParseTools.boxPrimitive(cls).isAssignableFrom(ParseTools.boxPrimitive(targetType))) {
                return;
            }
            if (!Object.class.equals(targetType) || ctx.isStrictTypeEnforcement()) {
                throw new CompileException("was expecting type: " + cls.getName() + "; but found type: " + (targetType != null ? targetType.getName() : "<Unknown>"), new char[0], 0);
            }
        } else if (targetType != null && (Object.class.equals(targetType) || ParseTools.boxPrimitive(cls).isAssignableFrom(ParseTools.boxPrimitive(targetType)))) {
        } else {
            throw new CompileException("was expecting type: " + cls.getName() + "; but found type: " + (targetType != null ? targetType.getName() : "<Unknown>"), new char[0], 0);
        }
    }

    public static void checkDurationRange(org.joda.time.DateTimeFieldType field, int value, int min, int max) {
        if (value < min || value > max) {
            throw new org.joda.time.IllegalFieldValueException(field, Integer.valueOf(value), Integer.valueOf(min), Integer.valueOf(max));
        }
    }

    public static ASTLinkedList reduceOperators(ASTLinkedList iTypeTrace, boolean second, ParserContext ctx) {
        ASTLinkedList nodes = new ASTLinkedList();
        while (iTypeTrace.hasMoreNodes()) {
            ASTNode astNode = iTypeTrace.nextNode();
            if (astNode.fields == -1) {
                nodes.addTokenNode(astNode);
                continue;
            }
            if (iTypeTrace.hasMoreNodes()) {
                ASTNode node2 = iTypeTrace.nextNode();
                if (node2.fields == -1) {
                    nodes.addTokenNode(astNode, node2);
                    continue;
                }
                if (node2.isOperator() && node2.getOperator().intValue() < 21) {
                    int operator = node2.getOperator();
                    if (operator == -1) {
                        throw new CompileException("illegal use of operator: " + node2.getName(), node2.getExpr(), astNode.getStart());
                    }
                    ASTNode txNode = iTypeTrace.nextNode();
                    Class lhsType = astNode.getEgressType();
                    int[] precedence = Operator.PTABLE;
                    ASTNode lastNode;
                    BinaryOperation rootNode;
                    if (lhsType != Integer.class || txNode.getEgressType() != Integer.class) {
                        boolean invert = node2.isOperator(1);
                        boolean scan;
                        // Fold a run of literal additions/subtractions into a constant
                        if (txNode != null && txNode.isLiteral()) {
                            ASTNode nextNode = txNode.nextASTNode;
                            if (nextNode != null) {
                                int nextOp = nextNode.getOperator();
                                ASTNode afterNext;
                                scan = (nextOp == 0 || nextOp == 1)
                                        && precedence[node2.getOperator().intValue()] <= precedence[nextNode.getOperator().intValue()]
                                        && (afterNext = nextNode.nextASTNode) != null && afterNext.isLiteral()
                                        && afterNext.getLiteralValue() instanceof Number;
                            } else {
                                scan = false;
                            }
                        } else {
                            scan = false;
                        }
                        boolean negated = false;
                        BinaryOperation consNode = null;
                        while (scan) {
                            ASTNode tnode = iTypeTrace.nextNode();
                            ASTNode operandNode = iTypeTrace.nextNode();
                            if (operandNode == null) {
                                break;
                            }
                            int op = tnode.getOperator();
                            ASTNode leftNode;
                            if (invert) {
                                Number number = negate(txNode.getLiteralValue());
                                leftNode = new LiteralNode(number, ctx);
                            } else {
                                leftNode = txNode;
                            }
                            Object ret = new BinaryOperation(op, leftNode, operandNode, ctx).getReducedValueAccelerated(null, null, null);
                            if (!iTypeTrace.hasMoreNodes() && BlankLiteral.INSTANCE.equals(ret)) {
                                nodes.addTokenNode(astNode);
                                continue;
                            }
                            if (iTypeTrace.hasMoreNodes()) {
                                int peekOp = iTypeTrace.peekNode().getOperator();
                                scan = (peekOp == 0 || peekOp == 1) && iTypeTrace.peekNext().isLiteral();
                            } else {
                                scan = false;
                            }
                            if (invert) {
                                negated = true;
                            }
                            if (!scan) {
                                int rootOperator = node2.getOperator();
                                if (negated) {
                                    ret = negate(ret);
                                }
                                LiteralNode constant = new LiteralNode(ret, ctx);
                                consNode = new BinaryOperation(rootOperator, astNode, constant, ctx);
                            } else {
                                txNode = new LiteralNode(ret, ctx);
                            }
                            invert = false;
                        }
                        lastNode = null;
                        rootNode = consNode == null ? new BinaryOperation(operator, astNode, txNode, ctx) : consNode;
                    } else {
                        rootNode = createArithmeticNode(operator, ctx, astNode, txNode);
                        lastNode = null;
                    }
                    // Walk down the right side, attaching operators by precedence
                    while (iTypeTrace.hasMoreNodes()) {
                        lastNode = iTypeTrace.nextNode();
                        if (!lastNode.isOperator() || lastNode.fields == -1) {
                            break;
                        }
                        int nextOperator = lastNode.getOperator();
                        if (nextOperator == -1 || nextOperator >= 21) {
                            break;
                        }
                        if (precedence[nextOperator] > precedence[operator]) {
                            rootNode.setRightMost(createArithmeticNode(nextOperator, ctx, rootNode.getRightMost(), iTypeTrace.nextNode()));
                        } else if (rootNode.getOperation() != nextOperator && precedence[operator] == precedence[nextOperator]) {
                            if (precedence[rootNode.getOperation()] == precedence[nextOperator]) {
                                rootNode = createArithmeticNode(nextOperator, ctx, rootNode, iTypeTrace.nextNode());
                            } else {
                                ASTNode rhs = iTypeTrace.nextNode();
                                if (rootNode instanceof IntOptimized && rhs.getEgressType() != Integer.class) {
                                    rootNode = new BinaryOperation(rootNode.getOperation(), rootNode.getLeft(), rootNode.getRight(), ctx);
                                }
                                ASTNode n = rootNode.getRight();
                                rootNode.setRight(new BinaryOperation(nextOperator, n, rhs, ctx));
                            }
                        } else if (precedence[rootNode.getOperation()] >= precedence[nextOperator]) {
                            ASTNode rhs = iTypeTrace.nextNode();
                            rootNode = new BinaryOperation(nextOperator, rootNode, rhs, ctx);
                        } else {
                            ASTNode rhs = iTypeTrace.nextNode();
                            if (rootNode instanceof IntOptimized && rhs.getEgressType() != Integer.class) {
                                rootNode = new BinaryOperation(rootNode.getOperation(), rootNode.getLeft(), rootNode.getRight(), ctx);
                            }
                            ASTNode n = rootNode.getRight();
                            rootNode.setRight(new BinaryOperation(nextOperator, n, rhs, ctx));
                        }
                        node2 = lastNode;
                        operator = nextOperator;
                    }
                    if (lastNode != null && lastNode != node2) {
                        addOperatorNode(lastNode.getOperator(), rootNode, lastNode, iTypeTrace, nodes, ctx);
                        continue;
                    }
                    nodes.addTokenNode(rootNode);
                    continue;
                }
                if (node2.isOperator()) {
                    addOperatorNode(node2.getOperator(), astNode, node2, iTypeTrace, nodes, ctx);
                    continue;
                }
                if (!node2.isAssignment() && !node2.isOperator() && astNode.getLiteralValue() instanceof Class) {
                    nodes.addTokenNode(new DeclTypedVarNode(node2.getName(), node2.getExpr(), node2.getStart(), astNode.getOffset(), (Class) astNode.getLiteralValue(), 0, ctx));
                    continue;
                }
                // 0x20000000 marks a node as a method call
                if (node2.isAssignment() && astNode.getLiteralValue() instanceof Class) {
                    astNode.fields |= 0x20000000;
                    nodes.addTokenNode(node2);
                    continue;
                }
                if (iTypeTrace.hasMoreNodes() && node2.getLiteralValue() instanceof Class && iTypeTrace.peekNode().isAssignment()) {
                    node2.fields |= 0x20000000;
                    nodes.addTokenNode(astNode, iTypeTrace.nextNode());
                    continue;
                }
                iTypeTrace.back();
                nodes.addTokenNode(astNode);
                continue;
            }
            nodes.addTokenNode(astNode);
        }
        if (second) {
            // Second pass: build the boolean and/or chains
            nodes.reset();
            ASTLinkedList out = new ASTLinkedList();
            while (nodes.hasMoreNodes()) {
                ASTNode left = nodes.nextNode();
                if (left.fields == -1) {
                    out.addTokenNode(left);
                    continue;
                }
                if (nodes.hasMoreNodes()) {
                    ASTNode op = nodes.nextNode();
                    if (op.fields == -1) {
                        out.addTokenNode(left, op);
                        continue;
                    }
                    if (op.isOperator() && (op.getOperator().intValue() == 21 || op.getOperator().intValue() == 22)) {
                        BooleanNode tNode;
                        if (op.getOperator().intValue() == 21) {
                            tNode = new And(left, nodes.nextNode(), ctx.isStrongTyping(), ctx);
                        } else {
                            tNode = new Or(left, nodes.nextNode(), ctx.isStrongTyping(), ctx);
                        }
                        ASTNode node = null;
                        while (nodes.hasMoreNodes()) {
                            node = nodes.nextNode();
                            if (!node.isOperator() || !node.isOperator(21) && !node.isOperator(22)) {
                                break;
                            }
                            if (node.getOperator().intValue() == 21) {
                                ASTNode n = tNode.getRightMost();
                                tNode.setRightMost(new And(n, nodes.nextNode(), ctx.isStrongTyping(), ctx));
                            } else {
                                tNode = new Or(tNode, nodes.nextNode(), ctx.isStrongTyping(), ctx);
                            }
                            op = node;
                        }
                        out.addTokenNode(tNode);
                        if (node != null && node != op) {
                            out.addTokenNode(node);
                        }
                        continue;
                    }
                    out.addTokenNode(left, op);
                    continue;
                }
                out.addTokenNode(left);
            }
            nodes = out;
        }
        return nodes;
    }

    public static void writeNullableInt(Parcel parcel, Integer i) {
        if (i == null) {
            parcel.writeByte((byte) 0);
            return;
        }
        parcel.writeByte((byte) 1);
        parcel.writeInt(i.intValue());
    }

    public static Annotation findAnnotation(Class type) {
        Annotation a = type.getAnnotation(QualifierMarker.class);
        if (a == null) {
            for (Annotation type2 : type.getAnnotations()) {
                Class<? extends Annotation> type2c = type2.annotationType();
                if (type2c.isAnnotationPresent(QualifierMarker.class)) {
                    return type2c.getAnnotation(QualifierMarker.class);
                }
            }
        }
        return a;
    }

    public static void writeNullableBigDecimal(Parcel parcel, BigDecimal b) {
        if (b == null) {
            parcel.writeByte((byte) 0);
            return;
        }
        parcel.writeByte((byte) 1);
        parcel.writeString(b.toString());
    }

    public static float getAnimatedFraction(ValueAnimator valueAnimator) {
        long duration = valueAnimator.getDuration();
        return valueAnimator.getInterpolator().getInterpolation(Math.min(duration > 0 ? ((float) valueAnimator.getCurrentPlayTime()) / ((float) duration) : 0.0f, 1.0f));
    }

    /**
     * The promotion lines of the order or quote being written, which travel in sharedValue; an
     * empty list when it holds another screen's record (a task, a file) or nothing.
     */
    public static ArrayList sharedPromotions() {
        return sharedValue instanceof ArrayList ? (ArrayList) sharedValue : new ArrayList();
    }

    public static int sizeOfSharedValue() {
        if (sharedValue == null) {
            return 0;
        }
        if (sharedValue instanceof ArrayList) {
            return ((ArrayList) sharedValue).size();
        }
        if (sharedValue instanceof List) {
            return ((List) sharedValue).size();
        }
        if (sharedValue instanceof HashMap) {
            return ((HashMap) sharedValue).size();
        }
        return 1;
    }

    public CommonUtils(byte[] data, int offset) {
        LittleEndianBytes.readShort(offset, data);
        int pos = offset + 2;
        byte first = data[pos];
        pos++;
        byte second = data[pos];
        pos++;
        LittleEndianBytes.readInt(pos, data);
        LittleEndianBytes.readTrailing(pos + 4, data);
    }

    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isEmpty(CharSequence sequence) {
        return sequence == null || sequence.length() <= 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static void requireTrue(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException("Must be true");
        }
    }

    public static final boolean isErrorCode(int errorCode) {
        return errorCode == 0 || errorCode == 7 || errorCode == 15 || errorCode == 23 || errorCode == 29 || errorCode == 36 || errorCode == 42;
    }

    public static String lowerCaseOrEmpty(String s) {
        return s != null ? s.toLowerCase(Locale.ENGLISH) : "";
    }

    public static String normalize(String s) {
        return lowerCaseOrEmpty(s).trim();
    }

    public static void checkObjectNotNull(Object o) {
        if (o == null) {
            throw new IllegalArgumentException("Object must not be null");
        }
    }

    public static void checkNotNull(Object o, String message) {
        if (o == null) {
            throw new IllegalArgumentException(message);
        }
    }

    // Parses a non-negative int, clamping to [0, Integer.MAX_VALUE]; returns the default when unparsable
    public static int parseNonNegativeInt(int defaultValue, String s) {
        long parsed;
        try {
            parsed = Long.parseLong(s);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
        if (parsed > 2147483647L) {
            return Integer.MAX_VALUE;
        }
        if (parsed < 0L) {
            return 0;
        }
        return (int) parsed;
    }

    public static long safeAdd(long a, long b) {
        long sum = a + b;
        if ((a ^ sum) < 0L && (a ^ b) >= 0L) {
            throw new ArithmeticException("The calculation caused an overflow: " + a + " + " + b);
        }
        return sum;
    }

    public static void setSharedValue(Object value) {
        sharedValue = value;
    }

    public static void checkAngle(int angle) {
        if (angle < 0 || angle > 360) {
            throw new IllegalArgumentException(String.format("Illegal angle %d: must be >=0 and <= 360", Integer.valueOf(angle)));
        }
    }

    public static void setSharedTitle(String title) {
        sharedTitle = title;
    }

    public static void checkArgument(String message, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void checkArgumentNotNull(Object o) {
        if (o == null) {
            throw new NullPointerException("Argument must not be null");
        }
    }

    // Month index is zero based (1 = February)
    public static int daysInMonth(int month, boolean leapYear) {
        return month != 1 ? month != 3 && month != 5 && month != 8 && month != 10 ? 31 : 30 : leapYear ? 29 : 28;
    }

    @Override
    public void raise(Object listener, UploadTask.TaskSnapshot state) {
        ((OnCanceledListener) listener).onCanceled();
    }

    @Override
    public Object create(DependencyContainer container) {
        Context context = container.get(Context.class);
        container.getProvider(HeartBeatConsumer.class);
        return new HeartBeatController(context);
    }

    @Override
    public void onComplete() {
    }

    @Override
    public Object construct() {
        return new TreeMap<>();
    }

    @Override
    public Object apply(Object value) {
        Report report = (Report) value;
        EncodingSetup.DEFAULT.getClass();
        JsonDataEncoder encoder = ReportJsonCodec.ENCODER;
        encoder.getClass();
        StringWriter stringWriter = new StringWriter();
        try {
            encoder.encode(report, stringWriter);
        } catch (IOException unused) {
        }
        return stringWriter.toString().getBytes(Charset.forName("UTF-8"));
    }

    @Override
    public Object parse(JsonReader reader) throws IOException {
        JsonDataEncoder encoder = ReportJsonCodec.ENCODER;
        reader.beginObject();
        String key = null;
        String value = null;
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (!name.equals("key")) {
                if (!name.equals("value")) {
                    reader.skipValue();
                    continue;
                }
                value = reader.nextString();
                if (value == null) {
                    throw new NullPointerException("Null value");
                }
                continue;
            }
            key = reader.nextString();
            if (key == null) {
                throw new NullPointerException("Null key");
            }
        }
        reader.endObject();
        String missing;
        if (key == null) {
            missing = " key";
        } else {
            missing = "";
        }
        if (value == null) {
            missing = missing.concat(" value");
        }
        if (!missing.isEmpty()) {
            throw new IllegalStateException("Missing required properties:".concat(missing));
        }
        return new CustomAttribute(key, value);
    }

    @Override
    public void onResponse(CallResponse response) {
        if (response.raw.code == 400) {
            Log.e("Failure", "Error 400, parameter invalid");

            //Falla por algún parametro incorrecto
        }
    }

    public void applyCardPadding(CardDelegate cardDelegate, float padding) {
        CardDelegate delegate = cardDelegate;
        RoundedCardDrawable background = (RoundedCardDrawable) delegate.getCardBackground();
        boolean useCompatPadding = delegate.getUseCompatPadding();
        CardView view = delegate.getCardView();
        boolean preventCornerOverlap = view.getPreventCornerOverlap();
        if (padding != background.padding || background.insetForPadding != useCompatPadding || background.insetForRadius != preventCornerOverlap) {
            background.padding = padding;
            background.insetForPadding = useCompatPadding;
            background.insetForRadius = preventCornerOverlap;
            background.updateBounds(null);
            background.invalidateSelf();
        }
        if (!view.getUseCompatPadding()) {
            delegate.setShadowPadding(0, 0, 0, 0);
        } else {
            Drawable drawable = delegate.getCardBackground();
            float elevation = ((RoundedCardDrawable) drawable).padding;
            float radius = ((RoundedCardDrawable) drawable).radius;
            float horizontal;
            if (view.getPreventCornerOverlap()) {
                horizontal = (float) ((1.0 - ShadowMath.cornerFactor) * radius + elevation);
            } else {
                int paddingMode = ShadowMath.paddingMode;
                horizontal = elevation;
            }
            int horizontalPadding = (int) Math.ceil(horizontal);
            int verticalPadding = (int) Math.ceil(ShadowMath.verticalPadding(elevation, radius, view.getPreventCornerOverlap()));
            delegate.setShadowPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        }
    }

    @Override
    public String extract(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        return applicationInfo != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? String.valueOf(applicationInfo.minSdkVersion)
                : "";
    }

    @Override
    public void onFailure(PendingCall call, Throwable th) {

        Log.e("Failure", "Service failure");
    }

    @Override
    public Object then(Task task) {
        Object state = PlatformFlags.STATE;
        return -1;
    }
}
