/*
 * Fetches content over HTTP or HTTPS, either as one decoded string or written to a file through
 * FileUitls. Both file downloads go through getInputStreamFromUrl, which opens the connection via
 * createConnection and stores the reported content length in the fileSize field. downFile then
 * hands that length and the optional progress notifier to FileUitls, so getInputStreamFromUrl must
 * run before setFileSize. Results come back as integer codes, and exceptions are mostly printed
 * rather than thrown.
 */
package com.pelnezo.ivms8700.util;

import android.net.Uri;

import com.framework.utils.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class HttpDownloader 
{
   /**
    * Characters that Uri.encode leaves untouched besides letters and digits. Keeping ':' '/' '?'
    * '&' '=' preserves the URL's structure, and keeping '%' avoids encoding an already escaped
    * sequence a second time.
    */
   protected final static String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";  
	private URL url = null;  
	
	private IDownloadProgressNotifer mDownloadProgressNotifer;
	/**
	 * Content length reported by the last connection getInputStreamFromUrl opened, or -1 when the
	 * server sends none.
	 */
	private int fileSize;
	
  /**
   * Returns the body decoded as GB2312 with all line terminators dropped, since readLine strips
   * them. On any failure it returns whatever was read so far, which may be an empty string.
   */
  public String download(String urlstr)
  {
      StringBuffer sb = new StringBuffer();
      String line = null;
      BufferedReader buffer = null;
      try
      {
          url = new URL(urlstr);
          HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
          buffer = new BufferedReader(new InputStreamReader(urlConn.getInputStream(), "gb2312"));
          while ( (line = buffer.readLine()) != null)
          {
              sb.append(line);
          }
        
      }
      catch(Exception e)
      {
          e.printStackTrace();
      }
      finally
      {
          if(buffer != null)
          {
              try
              {
            	  buffer.close();
              }
              catch (Exception e)
              {
                  e.printStackTrace();
              }
          }
      }
      return sb.toString();
  }
   
  /**
   * Returns 1 when the target already exists, without downloading. Returns 0 once FileUitls hands
   * back a written file, and -1 in every other case, including any exception.
   */
  public int download(String urlstr,String Path,String FileName)
  {
      int errorCode= -1;
      BufferedReader buffer = null;
          try
          {
              FileUitls fileUitls = new FileUitls();
              System.out.println(Path + FileName);
              // The existence check joins Path and FileName with no separator, so Path must carry
              // its own trailing separator, e.g. "/sdcard/app/" + "a.txt".
              if (fileUitls.isFileExist(Path + FileName))
              {
            	  errorCode = 1;
              }
              else
              {
	              InputStream inputstream = getInputStreamFromUrl(urlstr);
	              buffer =new BufferedReader(new InputStreamReader(inputstream,"UTF-8"));
	             
	              File resultfile = fileUitls.write2SDFromWrite(Path, FileName, buffer);
	              if (resultfile == null)
	              {
	            	 
	              }
	              else
	              {
	            	  errorCode = 0;
	              }
              }
          }
          catch(Exception e)
          {
              e.printStackTrace();
          }
        finally
        {
            if(buffer != null)
            {
                try
                {
                	buffer.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
         return errorCode;
    }
  
  /**
   * Replaces any existing file with an empty one before fetching, then streams into it while
   * reporting progress. Returns 0 for a written file and -1 when no stream could be opened or an
   * exception occurs. It also returns -1 if closing the stream fails, even after a successful
   * write.
   */
  public int downFile(String urlstr, String path, String fileName)
  {
      int errorCode = -1;
      InputStream inputstream = null;
          try
          {
              FileUitls fileUitls = new FileUitls(path);
              File apkFile = new File(path,fileName);
				if (apkFile.exists()) {
						// Delete an apk file
						apkFile.delete();
						// Recreate it empty
						apkFile.createNewFile();
					}
              inputstream = getInputStreamFromUrl(urlstr);  
              // fileSize was just set by getInputStreamFromUrl, so this call must stay after the
              // stream is opened.
              fileUitls.setFileSize(fileSize);
              File resultfile;

              if (null != inputstream)
              {
	              resultfile = fileUitls.write2SDFromInput(path, fileName, inputstream, mDownloadProgressNotifer);
              }
              else
              {
            	  return errorCode;
              }
              if (resultfile == null)
              {
             	 
              }
              else
              {
            	  errorCode = 0;
              }
          }
          catch(Exception e)
          {
              e.printStackTrace();
          }
        finally
        {
          if(inputstream != null)
            {
                try
                {
                	inputstream.close();
                }
              catch (Exception e)
               {
                   e.printStackTrace();
                   errorCode = -1;
              }
          }
        }
      return errorCode;
  }
  
  private InputStream getInputStreamFromUrl(String urlstr)throws IOException
  {
	  InputStream inputstream = null;  
	  if (true!=StringUtil.isStrEmpty(urlstr))
	  {
		  if (urlstr.startsWith("http://")){
            
            HttpURLConnection urlConn = (HttpURLConnection)createConnection(urlstr);  
            inputstream = urlConn.getInputStream();  
			fileSize = urlConn.getContentLength();
			
		  }else{
              // Installs a TLS socket factory built with the default key and trust managers as the
              // process-wide default for HttpsURLConnection, so it affects every later HTTPS
              // connection. A failure here is only logged, and the connection is still attempted.
              try {
                      //创建SSLContext
                      SSLContext sslContext = SSLContext.getInstance("TLS");
                      //初始化
                      sslContext.init(null, null, null);
                      
                      //获取SSLSocketFactory对象
                    HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
                      
              } catch (Exception e){
                  Logger.i("HttpDownloader", "getInputStreamFromUrl() error");
                  e.printStackTrace();
              }

              try {
                  HttpsURLConnection conn = (HttpsURLConnection)createConnection(urlstr);
  				  fileSize = conn.getContentLength();
  				  inputstream = conn.getInputStream();
                  
              } catch (IOException e) {
                  Logger.i("HttpDownloader", "getInputStreamFromUrl() error");
                  // Rethrown so the callers' catch blocks turn it into their -1 code.
                  throw e;
              }

                
		  }
    }
     return inputstream;  
  }
  
  /**
   * Opens a connection to the URL after encoding characters not in ALLOWED_URI_CHARS.
   *
   */
  protected URLConnection createConnection(final String url) throws IOException {
	  	String encodedUrl = Uri.encode(url, ALLOWED_URI_CHARS);
	  	URLConnection conn = new URL(encodedUrl).openConnection();
	  	return conn;
  }
  
  
  /**
   * Stored and passed as is to FileUitls.write2SDFromInput by downFile. Set it before calling
   * downFile, otherwise null is passed.
   */
  public void setDownloadProgressNotifer(IDownloadProgressNotifer downloadProgressNotifer)
  {
	  mDownloadProgressNotifer = downloadProgressNotifer;
  }
  /**
   * Trust manager that accepts every certificate.
   *
   */
  private class MyTrustManager implements X509TrustManager {

          @Override
          public void checkClientTrusted(X509Certificate[] chain, String authType)
                          throws CertificateException {

          }

          @Override
          public void checkServerTrusted(X509Certificate[] chain, String authType)
                          throws CertificateException {

          }

          @Override
          public X509Certificate[] getAcceptedIssuers() {
                  return null;
          }

  }
  
  /**
   * Host name verifier that accepts every host.
   *
   */
 private class MyHostnameVerifier implements HostnameVerifier {

      @Override
      public boolean verify(String hostname, SSLSession session) {
              return true;
      }

 }
  
  /**
   * Receives the progress values that downFile routes through FileUitls while the file is written.
   */
  public interface IDownloadProgressNotifer
  {
	  public void notifyDownloadProgress(int downloadProgress);
  }
}
