package kr.co.dralato.common.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An instance runs one batch of URL-to-file downloads and tracks it in status. The static methods
 * either fetch a single URL to disk or stream a local file to a servlet response.
 */
public class HttpUpDownUtil {
    
    private static Logger logger = LoggerFactory.getLogger(HttpUpDownUtil.class);
    
    /**
     * STATUS
     */
    public static final int STATUS_WAIT = 0;
    public static final int STATUS_PROCESS = 1;
    public static final int STATUS_END = 2;
    public static final int STATUS_ERROR = -1;
    private int status = STATUS_WAIT;
    
    /**
     * HTTP Downloader Class
     */
    private static class HttpDownloader extends Thread {
        private int status = STATUS_WAIT;
        private String url = null;
        private String savePath = null;
        private String saveName = null;
        // 객체 생성 차단
        private HttpDownloader() {}
        // 정상 생성자
        public HttpDownloader(String url, String savePath, String saveName) {
            this();
            this.url = url;
            this.savePath = savePath;
            this.saveName = saveName;
        }
        // Thread Runnable
        public void run() {
            // run holds this downloader's lock for the whole transfer, so the synchronized
            // getStatus blocks until the transfer ends. Before the thread enters run, getStatus
            // returns STATUS_WAIT at once.
            synchronized(this) {
                try {
                    // The argument order differs from the constructor: urlDownload takes the file
                    // name before the directory.
                    HttpUpDownUtil.urlDownload(this.url, this.saveName, this.savePath);
                    status = STATUS_END;
                } catch (Exception e) {
                    // The exception itself is dropped; only STATUS_ERROR records the failure.
                    status = STATUS_ERROR;
                }
            }
        }
        // 상태정보 리턴
        public synchronized int getStatus() {
            return status;
        }
    }

    /**
     * 상태정보 리턴
     * @param isSync true:동기, false:비동기
     * @return HttpUpDownUtil.STATUS
     */
    public int getStatus(boolean isSync) {
        // With isSync false the read skips this object's lock. It returns at once even while a
        // synchronized download or waitFinish call holds that lock.
        if (!isSync) return status;
        synchronized(this) {
            return status;
        }
    }
    
    /**
     * HTTP 파일 다운로드 비동기 처리
     * @param downList 다운로드 할 파일 리스트 (String[0]=다운로드URL, String[1]=서버파일경로) 배열
     */
    public synchronized void download(List<String[]> downList) throws Exception {
        // Starts one thread per entry and returns without waiting; waitFinish gives the result.
        download(downList, false);
    }
    
    /**
     * HTTP 파일 다운로드 동기 처리
     * @param url 다운로드URL
     * @param savePath 저장할 경로
     * @param saveName 저장할 파일명
     * @return true:성공, false:실패
     */
    public synchronized boolean download(String url, String savePath, String saveName) throws Exception {
        // status leaves STATUS_WAIT here, so the list overloads will then reject this instance.
        status = STATUS_PROCESS;
        HttpDownloader downloader = new HttpDownloader(url, savePath, saveName);
        // run is called directly, so the transfer happens on the calling thread and this method
        // returns after it ends.
        downloader.run();
        status = downloader.getStatus();
        if( downloader.getStatus() == STATUS_END ){
            return true;
        }else{
            return false;
        }
    }
    
    /**
     * HTTP 파일 다운로드 (비)동기 처리
     * @param downList 다운로드 할 파일 리스트 (String[0]=다운로드URL, String[1]=서버파일경로) 배열
     * @param isSync - true:동기식 처리, false:비동기식 처리(default)
     */
    public synchronized void download(List<String[]> downList, boolean isSync) throws Exception {
        // Each instance takes one batch. status never returns to STATUS_WAIT, so a second call
        // throws and a new object is needed.
        if (status != STATUS_WAIT) throw new Exception("사용중인 객체입니다 / 새로 생성해서 사용해야함");
        status = STATUS_PROCESS;
        downloaderList = new ArrayList<HttpDownloader>();
        Iterator<String[]> iterator = downList.iterator();
        String [] strings = null;
        String url = null;
        String savePath = null;
        HttpDownloader downloader = null;
        while (iterator.hasNext()) {
            // Each entry is {url, full save path}. divPathNname returns the directory at [0] and
            // the file name at [1]. Every entry starts its own thread at once, with no limit. An
            // empty list starts none.
            strings = iterator.next();
            url = strings[0];
            savePath = strings[1];
            downloader = new HttpDownloader(url, FileUtil.divPathNname(savePath)[0], FileUtil.divPathNname(savePath)[1]);
            downloaderList.add(downloader);
            downloader.start();
        }
        if (isSync) {
            this.waitFinish();
        }
    }

    private List<HttpDownloader> downloaderList = null;
    /**
     * 동기 이벤트 발생시점까지 대기
     * @return true:성공, false:실패
     */
    public synchronized boolean waitFinish() {
        // Checks downloaders in start order. getStatus on the head blocks while that downloader
        // transfers, and the loop spins while it has not started. The method returns false at the
        // first failure, while the remaining threads keep running. It holds this object's lock
        // throughout, which also blocks getStatus(true) and the download calls.
        if (this.status == STATUS_PROCESS) {
            int status = STATUS_WAIT;
            while (downloaderList.size() > 0) {
                // 첫번째 객체만 체크
                status = downloaderList.get(0).getStatus();
                if (status == STATUS_END) {
                    // 정상처리된 객체는 삭제
                    downloaderList.remove(0);
                } else if (status == STATUS_ERROR) {
                    this.status = status;
                    return false;
                }
                // 에러아니거나 정상(status==end)이 아니면 그냥 무한대기(while)
            }
            // Reached once every downloader has ended. With an empty list this happens
            // immediately.
            this.status = STATUS_END;
            return true;
        } else if (this.status == STATUS_ERROR) {
            return false;
        } else if (this.status == STATUS_END) {
            return true;
        } else {
            // 그럴리 없지만...
            return false;
        }
    }
    
    /**
     * HTTP 다운로드 처리
     * @param url 다운로드할 파일URL
     * @param downFullPath 저장할 파일경로(fullPath)
     * @throws Exception
     */
    public static void urlDownload(String url, String downFullPath) throws Exception {
        String[] path = FileUtil.divPathNname(downFullPath);
        urlDownload(url, path[1], path[0]);
    }
    
    /**
     * HTTP 다운로드 처리
     * @param url 다운로드할 파일URL
     * @param localFileName 저장할 파일명
     * @param downloadDir 저장할 경로
     * @throws Exception
     */
    public static void urlDownload(String url, String localFileName, String downloadDir) throws Exception {
        boolean bGarbageFile = false;
        OutputStream outStream = null;
        URLConnection uCon = null;
        InputStream is = null;
        try {
            bGarbageFile = true;
            if (downloadDir == null || localFileName == null) throw new Exception("cat not found file[check your parameter]");
            File dirFile = new File(downloadDir);
            if (!dirFile.exists()) dirFile.mkdirs();
            URL Url;
            byte[] buf;
            int byteRead, byteWritten = 0;
            Url = new URL(url);
            uCon = Url.openConnection();
            is = uCon.getInputStream();
            // Opened once the connection answers. FileOutputStream truncates any existing file with
            // the same name.
            outStream = new BufferedOutputStream(new FileOutputStream(downloadDir + "/" + localFileName));
            if (is != null) {
                buf = new byte[1024];
                
                while ((byteRead = is.read(buf)) != -1) {
                    outStream.write(buf, 0, byteRead);
                    byteWritten += byteRead;
                }
                outStream.flush();
                logger.info("-File name : " + localFileName + "(FileSize:" + byteWritten + "byte)");
                bGarbageFile = false;
            }
        } catch (Exception e) {
            // Every failure, including the null-parameter check, is rethrown as a plain Exception
            // that carries only the message.
            throw new Exception("[FilesUtils.class] fileUrlReadAndDownload() { Exception => " + e.getMessage() + "}");
        } finally {
            try {
                if (is != null) is.close();
            } catch (Exception ex) {}
            try {
                if (outStream != null) outStream.close();
            } catch (Exception e) {}
            // Also reached when the catch rethrows, so a file left empty or partial is deleted.
            if (bGarbageFile && outStream != null) {
                String deleteFileFullPath = downloadDir + "/" + localFileName;
                logger.info("Delete GarageFile : '" + deleteFileFullPath + "'");
                File fileExistCheck = new File(deleteFileFullPath);
                if (fileExistCheck.exists()) fileExistCheck.delete();
            }
        }
    }
    
    /**
     * 첨부파일을 브라우저로 다운로드한다. (컨텐츠타입 "unknown" 사용)
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @param orgFileName 원본파일명 (사용자가 입력한 file이름) (""일경우 fileName 사용)
     * @param fileName 첨부파일명 (실제 디렉토리에 저장되어 있는 파일명)
     * @param filePath 해당 경로<br>
     * @throws IOException
     * @throws Exception
     */
    public static void fileDownload(HttpServletRequest request,
            HttpServletResponse response, String orgFileName, String fileName,
            String filePath) throws IOException, Exception {
        HttpUpDownUtil.fileDownload(request, response, orgFileName, fileName, filePath, "unknown");
    }
    
    
    /**
     * 첨부파일을 브라우저로 다운로드한다.
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @param orgFileName 원본파일명 (사용자가 입력한 file이름) (""일경우 fileName 사용)
     * @param fileName 첨부파일명 (실제 디렉토리에 저장되어 있는 파일명)
     * @param filePath 해당 경로<br>
     * @param contentType 컨텐츠타입 (헤더에 "application/" 뒤에 붙여 사용, null일 경우 "unknown")
     * @throws IOException
     * @throws Exception
     */
    public static void fileDownload(HttpServletRequest request,
            HttpServletResponse response, String orgFileName, String fileName, String filePath, String contentType)
            throws IOException, Exception {
        logger.debug("START!!");
        
        ServletOutputStream os = null;
        FileInputStream fis = null;

        try {
            if (orgFileName == null) throw new Exception("original file name is null.");
            if (fileName == null) throw new Exception("attached file name is null.");
            if (filePath == null) throw new Exception("attached file path is null.");
            if (contentType == null) contentType = "unknown";

            String downloadFileName = "";
            File file = new File(filePath, fileName);
            // basePath is the directory itself. A name that normalizes outside it ("../x") or onto
            // it ("" or ".") is rejected. Path.startsWith compares whole name elements, so
            // "/data2/a" does not count as under "/data".
            Path basePath = new File(filePath, ".").toPath().toAbsolutePath().normalize();
            Path targetPath = file.toPath().toAbsolutePath().normalize();
            if (targetPath.equals(basePath) || !targetPath.startsWith(basePath)) throw new Exception("file not found");
            long fSize = file.length();

            // File.length gives 0 for a missing file, so a missing file and an empty file both
            // fail here.
            if (fSize <= 0) throw new Exception("file not found");

            os = response.getOutputStream();
            // An empty orgFileName falls back to the stored name; null was rejected above.
            if (!"".equals(orgFileName)) {
                downloadFileName = orgFileName;
            } else {
                downloadFileName = fileName;
            }

            String strClient = request.getHeader("User-Agent");
            String fileNameKR = URLEncoder.encode(downloadFileName, "UTF-8");
            // URLEncoder turns spaces into '+', so "a b.txt" becomes "a+b.txt" and then
            // "a%20b.txt". The '+' is escaped because replaceAll takes a regex.
            fileNameKR = fileNameKR.replaceAll("\\+", "%20");
            // reset clears the headers and buffered data. It throws IllegalStateException if the
            // response is already committed.
            response.reset();

            // IE 5.5는 attachment 없이 filename만 지정
            if (strClient != null && strClient.indexOf("MSIE 5.5") > -1) {
                // With the default type this sends "application/unknown".
                response.setContentType("application/" + contentType);
                response.setHeader("Accept-Ranges", "bytes");
                response.setHeader("Content-Disposition", "filename="
                        + fileNameKR + ";");
                response.setHeader("Content-Length", "" + file.length());
            } else {
                response.setContentType("application/" + contentType);
                response.setHeader("Content-Disposition",
                        "attachment; filename=\"" + fileNameKR + "\";");
                response.setHeader("Content-Transfer-Encoding", "binary;");
                response.setHeader("Content-Length", "" + file.length());
            }

            fis = new FileInputStream(file);
            int readCount = 0;
            byte b[] = new byte[1024];

            while ((readCount = fis.read(b)) != -1) {
                os.write(b, 0, readCount);
            }
            os.flush();
        } catch (IOException e) {
            // Both handlers log the error and rethrow an IOException that carries only the
            // message.
            logger.error("", e);
            throw new IOException(
                    "HttpUpDownUtil.class fileDownload() IOException : "
                            + e.getMessage());
        } catch (Exception e) {
            logger.error("", e);
            throw new IOException(
                    "HttpUpDownUtil.class fileDownload() Exception : "
                            + e.getMessage());
        } finally {
            if (fis != null) fis.close();
            if (os != null) os.close();
        }
        logger.debug("END!!");
    }
}
