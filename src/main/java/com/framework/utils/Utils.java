/*
 * Static helpers with no fields of their own, used across the app: screen geometry and device
 * checks, text validation and filtering, overlay text on play windows, last-opened map bookkeeping
 * in the database, coordinate conversion and capability parsing. Each method works only from its
 * arguments and shared singletons (the application instance, the error manager and the database
 * service). The window text helpers all end the same way: they set the info text of the window's
 * container and then call requestLayout so the new text is measured again. The map ID getter and
 * setter build their database key the same way, so a change to one must be matched in the other.
 */
package com.framework.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.component.error.ErrorsManager;
import com.pelnezo.ivms8700.db.DbService;
import com.pelnezo.ivms8700.db.dao.LastMapInfo;
import com.pelnezo.ivms8700.widget.WindowStruct;
import com.pelnezo.ivms8700.R;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class Utils
{
    /**
     * 
     * <br>功能简述: 判断当前设备类型,返回true则为平板,否则为手机 <br>功能详细描述: <br>注意:
     * 
     * @param dm DisplayMetrics对象
     * @return
     */
    public static boolean isTablet(DisplayMetrics dm)
    {
        // The diagonal in pixels divided by densityDpi gives the diagonal in inches, although the
        // variable is named ppi. For example, 1080x1920 at 480 dpi gives about 2203 / 480 ≈ 4.6,
        // so it counts as a phone. 1600x2560 at 320 dpi gives about 3019 / 320 ≈ 9.4, so it counts
        // as a tablet.
        double pixel = Math.sqrt(Math.pow(dm.widthPixels, 2) + Math.pow(dm.heightPixels, 2));
        double ppi = pixel / dm.densityDpi;
        if (ppi > 6)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * 
     * <br>功能简述: 坐标系点与指定的空间的位置关系判断,若在空间内则返回true,否则返回false
     * <br>功能详细描述:
     * <br>注意:
     * @param pointX
     * @param pointY
     * @param startX
     * @param startY
     * @param width
     * @param height
     * @return
     */
    public static boolean isPointerInSpace(int pointX, int pointY, int startX, int startY, int width, int height)
    {
        // All four comparisons are strict, so a point on the edge is outside. With startX 10 and
        // width 20, pointX 10 and 30 return false and only 11 to 29 pass.
        return (pointX > startX && pointX < startX + width && pointY > startY && pointY < startY + height);
    }

    /**
     * 
     * <功能详细描述> 获取程序显示高度的方法
     * 
     * @param activity
     * @param isTablet 是否为平板
     * @param isLandscape 是否为横屏
     * @return 返回显示的高度
     */
    public static int getApplicationDisplayHeight(Activity activity, boolean isTablet, boolean isLandscape)
    {
        int contentTop = 0;

        WindowManager mWindowManager = activity.getWindowManager();
        Display display = mWindowManager.getDefaultDisplay();
        int currentApiVersion = Build.VERSION.SDK_INT;
        boolean bNeedMinusStatusHeight = false;

        // The full display height is the default. The status bar is subtracted only for phones in
        // portrait and for tablets below API 13.
        contentTop = display.getHeight();

        if (isTablet)
        { // 如果是平板
            if (currentApiVersion < 13)
            {
                bNeedMinusStatusHeight = true;
            }

        }
        else
        { // 如果是手机
            if (!isLandscape)
            {
                bNeedMinusStatusHeight = true;
            }
        }

        if (bNeedMinusStatusHeight)
        {
            // If the reflective lookup fails, this returns 0, and the full display height is kept.
            int statusBarHeight = Utils.getStatusbarHeight(activity);
            contentTop = display.getHeight() - statusBarHeight;
        }

        return contentTop;
    }

    public static int getStatusbarHeight(Context context)
    {

        int statusbarHeight = 0;
        try
        {
            // The internal R$dimen class is loaded by reflection to read the resource ID of the
            // platform status bar height dimension. That ID is then resolved to pixels through the
            // caller's resources.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(o).toString());
            statusbarHeight = context.getResources().getDimensionPixelSize(x);

        }
        catch (Exception e)
        {
            // Any failure here (class missing, field missing, resource not found) is only printed,
            // and the method returns 0.
            e.printStackTrace();
        }

        return statusbarHeight;
    }

    public static boolean isSDCardViable()
    {
        // Only the fully mounted state counts. Read-only and any other state return false.
        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
        {// 判断是否有SD卡
            return true;
        }
        else
        {
            return false;
        }
    }

    public static long getSDCardRemainSize()
    {
        StatFs statfs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = statfs.getBlockSize();
        long blocks = statfs.getAvailableBlocks();
        // Both factors are long, so the product is computed in 64 bits. For example, 1,000,000
        // blocks of 4096 bytes gives 4,096,000,000 bytes, which would overflow an int.
        long remainSize = blocks * blockSize;
        return remainSize;
    }

    /**
     * 上报窗口错误信息
     * 
     * @param window
     * @param cameraName
     * @param errorCode
     * @param isRevert 是否反向解码
     */
    public static void showWindowErrorInfo(WindowStruct window, String cameraName, int errorCode, boolean isRevert)
    {
        // Passing a null notice means the text comes from the error code alone.
        showWindowErrorInfo(window, cameraName, errorCode, isRevert, null);
    }

    /**
     * 上报窗口错误信息
     * 
     * @param window
     * @param cameraName
     * @param errorCode
     * @param isRevert 是否反向解码
     * @param strSpecNotice 窗口不正常时上报指定提示
     */
    public static void showWindowErrorInfo(WindowStruct window, String cameraName, int errorCode, boolean isRevert,
            String strSpecNotice)
    {
        // 显示窗口错误信息
        window.showLiveErrorInfo(isRevert);
        // Text priority: a non-empty notice wins, then a positive error code translated by the
        // error manager. Otherwise the brackets stay empty, giving "name []".
        String strTmp = "";
        // 如果指定了strSpecNotice,则 errorcode不进行解释。
        if (!TextUtils.isEmpty(strSpecNotice))
        {
            strTmp = strSpecNotice;
        }
        else if (errorCode > 0)
        {
            // 获取错误码对应的错误信息
            strTmp = ErrorsManager.getInstance().getErrorString(errorCode);
        }
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append(cameraName);
        strBuffer.append(" [").append(strTmp).append("]");
        String strContent = strBuffer.toString();
        // 显示到窗口
        window.getPlayViewItemContainer().getWindowInfoText().setText(strContent);
        window.getPlayViewItemContainer().getWindowInfoText().requestLayout();
    }
    
  public static void showWindowErrorInfo(WindowStruct window, String cameraName, boolean isRevert,
            String strNotice)
    {
      // An error code of 0 is never translated, so only strNotice is shown. A null or empty notice
      // leaves the brackets empty.
      int errorCode = 0 ;
      showWindowErrorInfo(window, cameraName, errorCode, isRevert, strNotice);
        
    }

    // 更新osd 直接显示相应字符串
    public static void updateOSD(WindowStruct window, String cameraName, int id, boolean isRevert)
    {
        // 显示窗口错误信息
        window.showLiveErrorInfo(isRevert);
        // 根据字符串资源id获取对应的信息
        StringBuilder builder = new StringBuilder();
        // A null name becomes empty, so the text does not begin with "null".
        if (cameraName == null)
        {
            cameraName = "";
        }
        builder.append(cameraName).append("  ");
        // id must be a string resource ID. The text is looked up through the application instance,
        // not through the window.
        String infoStr = MyApplication.getInstance().getResources().getString(id);
        builder.append(infoStr);
        window.getPlayViewItemContainer().getWindowInfoText().setText(builder.toString());
        window.getPlayViewItemContainer().getWindowInfoText().requestLayout();

    }

    // 切换码流,窗口显示
    public static void updateQualityText(WindowStruct window, String camearName)
    {
        // When StringUtil reports the name as empty, an empty string is used so the quality suffix
        // still shows.
        if (StringUtil.isStrEmpty(camearName))
        {
            camearName = "";
        }
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append(camearName);
        // With no last channel, only the name is shown and no quality label is added.
        if (window.getLastChannel() != null)
        {
            // Stream type 1 maps to the high quality label and 2 to the fluent label. Every other
            // value, including 0, falls back to the standard label.
            switch (window.getLastChannel().getStreamType())
            {
                case 1:
                    strBuffer.append(" (").append(
                            MyApplication.getInstance().getResources()
                                    .getString(R.string.kQualityHigh)).append(")");
                    break;
                case 2:
                    strBuffer.append(" (").append(
                            MyApplication.getInstance().getResources()
                                    .getString(R.string.kQualityFluent)).append(")");
                    break;
                default:
                    strBuffer.append(" (").append(
                            MyApplication.getInstance().getResources().getString(
                                    R.string.kQualityStandard)).append(")");
                    break;

            }
        }
        window.getPlayViewItemContainer().getWindowInfoText().setText(strBuffer.toString());
        window.getPlayViewItemContainer().getWindowInfoText().requestLayout();

    }

    // 切换码流,窗口显示
    public static void updateWindowTextStreamConfig(String camearName, WindowStruct window)
    {
        // 如果camearName为null
        if (camearName == null)
        {
            camearName = "";
        }
        StringBuffer strBuffer = new StringBuffer();
        // The resource text is appended directly after the name with no separator, so any spacing
        // must come from the resource itself.
        strBuffer.append(camearName).append(
                MyApplication.getInstance().getResources().getString(R.string.kModifyingQuality));
        window.getPlayViewItemContainer().getWindowInfoText().setText(strBuffer.toString());
        window.getPlayViewItemContainer().getWindowInfoText().requestLayout();
    }

    // 对讲,窗口显示
    public static void updateWindowTextStreamConfigTalking(String camearName, WindowStruct window)
    {
        // 如果camearName为null
        if (camearName == null)
        {
            camearName = "";
        }
        StringBuffer strBuffer = new StringBuffer();
        // As in the stream config helper, the talking text follows the name with no separator
        // added.
        strBuffer.append(camearName).append(
                MyApplication.getInstance().getResources().getString(R.string.start_talking));
        window.getPlayViewItemContainer().getWindowInfoText().setText(strBuffer.toString());
        window.getPlayViewItemContainer().getWindowInfoText().requestLayout();
    }

    /**
     * <br>
     * 功能简述:计算两指间距离
     * <br>
     * 功能详细描述: <br>
     * 注意:
     * 
     * @param OnePoint 指点1坐标
     * @param TwoPoint 指点2坐标
     * @return
     */
    public static float calTwoPointerSpace(float[] OnePoint, float[] TwoPoint)
    {
        // Index 0 of each array is x and index 1 is y. For example, (0,0) and (3,4) give sqrt(9 +
        // 16) = 5.
        float sapce = 0;
        // X 轴差
        float width = OnePoint[0] - TwoPoint[0];
        // Y 轴差
        float height = OnePoint[1] - TwoPoint[1];
        // 两点之间的距离
        sapce = (float) Math.sqrt(width * width + height * height);

        return sapce;
    }

    /**
     * <br>
     * 功能简述:判断字符串中是否含有空格符
     * <br>
     * 功能详细描述: <br>
     * 注意:
     * 
     * @return
     */
    public static boolean isContainSpace(String str)
    {

        // An empty string returns false. Character.isWhitespace also counts tabs and line breaks,
        // not just spaces.
        for (int i = 0; i < str.length(); i++)
        {
            if (Character.isWhitespace(str.charAt(i)))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * <br>
     * 功能简述:判断字符串是否全部由同一个字符组成
     * <br>
     * 功能详细描述: <br>
     * 注意:
     * 
     * @return
     */
    public static boolean isContainSameoneChar(String str)
    {
        // The string must have at least one character, because charAt(0) on an empty string throws
        // StringIndexOutOfBoundsException.
        char temp = str.charAt(0);
        for (int i = 0; i < str.length(); i++)
        {
            if (temp != str.charAt(i))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * <br>功能简述:判断输入的字符串是否只含有字母，如果是，返回ture
     * <br>功能详细描述:
     * <br>注意:
     * @param str
     * @return
     */
    public static boolean isContainCharaterOnly(String str)
    {
        // The star quantifier lets the empty string match, so "" returns true. Only ASCII letters
        // pass, so accented letters return false.
        return str.matches("[a-zA-Z]*");
    }

    /**
     * <br>功能简述:判断输入的字符串是否只含有数字，如果是，返回ture
     * <br>功能详细描述:
     * <br>注意:
     * @param pwd
     * @return
     */
    public static boolean isContainDigitalOnly(String pwd)
    {
        // As with the letter check, the empty string matches and returns true. Only ASCII digits
        // are accepted.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(pwd);
        return isNum.matches();
    }

    public static String usernameFilter(String str) throws PatternSyntaxException
    {
        // Every character outside ASCII letters, digits and underscore is removed. For example,
        // "a-b_c!" becomes "ab_c".
        String regEx = "[^0-9a-zA-Z_]"; // 输入信息过滤规则（数字,字母,下划线）
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("");
    }

    // 判断是否全部是下划线（是返回true,否则返回false）
    public static boolean isContainUnderlineOnly(String str) throws PatternSyntaxException
    {
        // The empty string also counts as underscores only and returns true.
        String regEx = "[_]*"; // 匹配规则（仅下划线）
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.matches();
    }

    public static String passwordFilter(String str) throws PatternSyntaxException
    {
        // All whitespace characters are removed, wherever they occur. For example, "a b\tc"
        // becomes "abc".
        String regEx = "[\\s]"; // 输入信息过滤规则
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("");
    }

    /**
     * 
     * <br>功能简述:验证邮箱是否合法
     * <br>功能详细描述:
     * <br>注意:
     * @param str
     * @return
     * @throws PatternSyntaxException
     */
    public static boolean isEmailInvalid(String str) throws PatternSyntaxException
    {
        // Returns true when the whole string matches the address pattern, despite the method name.
        // The part after the last dot must be 2 to 4 letters, so a six-letter ending returns
        // false.
        String regEx = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.matches();
    }

    /**
     * 去掉特殊字符
     * 
     * @param str
     * @return
     * @throws PatternSyntaxException
     */
    public static String specialCharFilter(String str) throws PatternSyntaxException
    {
        // 正则表达式
        String regEx = "[/:*?\"<>\\\\|]";
        // Removes the characters / : * ? " < > \ and |. For example, "a/b:c" becomes "abc".
        return str.replaceAll(regEx, "");
    }

    /**
     * <br>功能简述:获取mac 地址
     * <br>功能详细描述://头文件<uses-permission
     *        android:name="android.permission.ACCESS_WIFI_STATE"/>
     * <br>注意:
     * @param context
     * @return
     */
    public static String getMac(Context context)
    {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // 获取mac地址：
        String mac = wm.getConnectionInfo().getMacAddress();
        // A null address from the Wi-Fi service is turned into an empty string, so callers never
        // receive null.
        return mac == null ? "" : mac;
    }

    // 隐藏软键盘
    public static void hideKeyboard(Activity activity)
    {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token to pass, and the keyboard is left as it
        // is.
        if (view != null)
        {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static String getBuildInfo(Context context)
    {
    	long buildTime = MyApplication.getApkUpdateTime(context);
    	
	        Date date = new Date(buildTime);

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            int y = cal.get(Calendar.YEAR);
            int m = cal.get(Calendar.MONTH);
            int d = cal.get(Calendar.DAY_OF_MONTH);
            String year = y + "";
            String month = null;
            // Calendar.MONTH counts from 0, so m > 8 means months 10 to 12 already have two
            // digits. For example, m = 2 gives "03".
            if (m > 8)
            {
                month = (m + 1) + "";
            }
            else
            {
                month = "0" + (m + 1);
            }

            String day = null;
            // Days below 10 get a leading zero. For example, d = 5 gives "05", so the date always
            // has eight digits.
            if (d > 9)
            {
                day = d + "";
            }
            else
            {
                day = "0" + d;
            }
        return "Version " + MyApplication.getInstance().getCurVersionName() + " build" + year + month + day;
    }
    
    /**
     * 字符串通过UTF-8解码
     * @param src
     * @return
     */
    public static String getUTF8String(String src){
    	String res="";
    	try {
			// URL decoding turns %xx sequences into UTF-8 characters and '+' into a space. For
			// example, "a%20b+c" becomes "a b c".
			res = URLDecoder.decode(src, "UTF-8");
		} catch (Exception e) {
			// If decoding fails, an empty string is returned, not the input.
			e.printStackTrace();
		}
    	return res;
    }
    
    /**
     * 坐标转地图坐标(除以地图的实际长度或者宽度)  
     * @param ptInfo
     * @param total 地图（长或宽）的总长度
     * @return 屏幕位置围[0,1]
     */
    public static float getMapPoint(String ptInfo, int total){
    	// The value -0.1 is outside [0,1], and callers read it as invalid. It is returned for
    	// empty input, the literal text "null", or any failure while parsing.
    	float res = -0.1f;	//在（0,1）之外就表示无效
    	if(!TextUtils.isEmpty(ptInfo) && !"null".equals(ptInfo)){
    		try{
    			float f = Float.parseFloat(ptInfo) / total;
    			// The US symbols force '.' as the decimal separator, so parseFloat can read the
    			// text back in any locale. For example, "250" with total 1000 gives 0.25, which
    			// formats as ".250" and parses to 0.25.
    			DecimalFormat df = new DecimalFormat("#.000", new DecimalFormatSymbols(Locale.US));
    			String d = df.format(f);
    			res = Float.parseFloat(d);
    		}catch(Exception ex){
    			ex.printStackTrace();
    		}
    	}
    	return res;
    }
    
    /**
     * 获取地图最后打开的id
     * @return
     */
    public static String getLastMapId(String server){
    	String res = "";
    	if (!TextUtils.isEmpty(server)) {
			// The database key is the text after the last '/'. For example, "a/b/map7" gives
			// "map7". A string with no '/', or one ending in '/', returns "".
			int index = server.lastIndexOf("/");
			if(-1 != index && (index + 1 < server.length())){						
				String sub = server.substring(index+1);
				List<LastMapInfo> lm = null;
				try{
					// A failed query is treated like no row found, and "" is returned.
					lm = DbService.getInstance().queryLastMapInfo("where SERVER= ?", sub);
				}catch(Exception ex){
					ex.printStackTrace();
				}
				LastMapInfo mapInfo = null;
				if(null != lm && lm.size() > 0){
					mapInfo = lm.get(0);					
				}

				// When several rows share the key, only the first row's ID is used.
				res = (null != mapInfo) ? mapInfo.getID() : "";
				
			}
		}
    	return res;
    }
    
    /**
     * 设置地图最后打开的id
     */
    public static void setLastMapId(String server, String id){
    	if (!TextUtils.isEmpty(server) && !TextUtils.isEmpty(id)) {
			int index = server.lastIndexOf("/");
			if(-1 != index && (index + 1 < server.length())){						
				// The same key rule as the getter is used, so both read and write the same row.
				String sub = server.substring(index+1);
				List<LastMapInfo> lm = null;
				try{
					// A failed query is treated as no existing row, so a new record is created.
					lm = DbService.getInstance().queryLastMapInfo("where SERVER= ?", sub);
				}catch(Exception ex){
					ex.printStackTrace();
				}
				LastMapInfo mapInfo = null;
				if(null != lm && lm.size() > 0){
					mapInfo = lm.get(0);					
				}
				if(null == mapInfo){
					// If no row exists, a new record is created with this server key. The ID is
					// then set and saved, so this acts as an insert or an update.
					mapInfo = new LastMapInfo();
					mapInfo.setServer(sub);
				}
				
				if(null != mapInfo){
					mapInfo.setID(id);
					// The save call is outside the try block, so a failure here reaches the
					// caller.
					DbService.getInstance().saveLastMapInfo(mapInfo);
				}
			}
		}
    }
    
    /**
     * 墨卡托投影解码
     * @param mercatorX
     * @param mercatorY
     * @return
     */
    public static double[] Mercator2lonLat(double mercatorX,double mercatorY){

        double[] xy = new double[2];
        final double M_PI = 3.14159265358979324;
        // Dividing by 20037508.34 and multiplying by 180 maps that projected extent linearly onto
        // ±180 degrees of longitude.
        double x = mercatorX/20037508.34*180;
        double y = mercatorY/20037508.34*180;  
        // This is the inverse Mercator formula for latitude. For example, y = 0 gives 2·atan(1) −
        // π/2 = 0 degrees.
        y= 180/M_PI*(2*Math.atan(Math.exp(y*M_PI/180)) - M_PI/2); 
       
        xy[0] = x;
        xy[1] = y;
		return xy;
    }
    
    /**
     * 初始化实时预览权限
     * @param userCapability
     * @return
     */
    public static boolean initPalyPermission(String userCapability){
        //实时预览权限
        boolean playPermission = false;
        if(userCapability != null && userCapability.length() > 0) {
            // The text is either a single code or a comma-separated list of codes. Tokens are
            // compared exactly, so " 1" with a leading space does not match.
            if(userCapability.indexOf(",") == -1) {
                if(userCapability.equals("1")){
                    playPermission = true;
                }
            } else {
                // The result is true if any token equals "1". For example, "2,1" gives true and
                // "2,3" gives false.
                String [] strings = userCapability.split(",");
                for(String str:strings){
                    if(str.equals("1")){
                        playPermission = true;
                    }
                }
            }
        }
        return playPermission;
    }
    
    /**
     * 初始化回放权限
     * @param userCapability
     * @return
     */
    public static boolean initPalyBackPermission(String userCapability){
            //回放权限
            boolean backPermission = false;
            if(userCapability != null && userCapability.length() > 0) {
                // This uses the same parsing as the live view check, but looks for the token "2".
                // For example, "1,2" gives true.
                if(userCapability.indexOf(",") == -1) {
                    if(userCapability.equals("2")){
                        backPermission = true;
                    }
                } else {
                    String [] strings = userCapability.split(",");
                    for(String str:strings){
                        if(str.equals("2")){
                            backPermission = true;
                        }
                    }
                }
            }
            return backPermission;
        }

    /**
     * 注册只接收本应用广播的接收器
     */
    public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter)
    {
        // From API 33, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this
        // receiver. Older versions fall back to plain registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            context.registerReceiver(receiver, filter);
        }
    }
}
