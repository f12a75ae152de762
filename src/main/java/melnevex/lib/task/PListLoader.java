/*
 * Loads the plist of the cached issue in two chained asynchronous steps, both run on the inherited
 * taskRunner. First a getFiles call asks for file id "0" with types PLIST and XML for
 * cache.getIssue().getIssueCode(). Then the first returned FileInfo's primary URL is downloaded
 * with FileDownloader. The raw bytes go into the cache, are parsed as an XML plist, and a
 * PListInfo is posted. Each failure path posts an unsuccessful Result with a message, and a
 * success also stores the PListInfo in the cache.
 */
package melnevex.lib.task;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.FileInfo;
import melnevex.lib.data.PListInfo;

import org.json.JSONObject;
import org.xml.sax.SAXException;

public class PListLoader extends ApiCall<PListInfo>  {

	private static final String PLIST_TYPE = "PLIST";
	private static final String XML_TYPE = "XML";
	private static final int ERROR_CODE = 503;
	
	private ApiClient api;
	private BookCache cache;

	public PListLoader(BookCache cache) {
		this.cache =cache;
	}

	@Override
	protected void cancel() {

	}

	@Override
	protected void start() {
		final List<String> fileId = new ArrayList<String>();
		fileId.add("0");
		ApiClient	api = ApiFactory.getInstance().getApiClient();
		// The final 0 argument and the single file id "0" make up a one-file request, which is
		// wrapped into a list for getFiles.
		final JSONObject request = api.createFileRequest(fileId, PLIST_TYPE, XML_TYPE, 0);
		
		List<JSONObject> storefiles = new ArrayList<JSONObject>();
		storefiles.add(request);
		// getBookType and getIssue are read from the same cache given to the constructor, so the
		// cache must already hold an issue when start runs.
		ApiCall<List<FileInfo>> apiCall = ApiFactory.getInstance().getApiClient().getFiles(cache.getIssue().getIssueCode(), storefiles);	
		apiCall.setCallback(new ApiCallback<List<FileInfo>>() {

			@Override
			public void onStarted() {

			}

			@Override
			public void onResult(Result<List<FileInfo>> result) {
				if(result.isSuccess()) {
					List<FileInfo> files = result.getData();
					// Only the first FileInfo is used; an empty list is reported as a connection
					// error.
					if( files.size() > 0) {
						FileInfo fi = files.get(0);
						FileDownloader fd = new FileDownloader(fi.getPrimaryUrl(),false);
						
						fd.setCallback(new ApiCallback<byte[]>() {

							@Override
							public void onStarted() {

							}

							@Override
							public void onResult(Result<byte[]> taskResult) {
								// A null result and a result with null bytes both produce the same
								// connection-error message.
								if(taskResult == null) {
									postResult(new Result<PListInfo>(null, "Error in connection. Please try again later.", false));
								} else {
									byte[] byteData = taskResult.getData();
									if(byteData == null) {
										postResult(new Result<PListInfo>(null, "Error in connection. Please try again later.", false));
									} else {
										//XML parse
										String xmlString = new String(byteData);
										// The raw bytes are cached before parsing, so they are
										// kept even when parsing fails or the loader is no longer
										// running.
										cache.setPListData(taskResult.getData());
										PListInfo pListInfo = parsePList(xmlString);
										// Nothing is posted once the loader has stopped running,
										// but the byte cache write above has already happened.
										if(isRunning()) {
											if(pListInfo==null){
												String bookType = "book";
												
												// Book types 0 and 2 are worded as "magazine",
												// others as "book". Example message: "This magazine
												// have a problem please contact support, error code
												// : 503".
												if(cache.getBookType() == 0 || cache.getBookType() == 2) {
													bookType = "magazine";
												}
												postResult(new Result<PListInfo>(pListInfo, "This " + bookType +" have a problem please contact support, error code : " + ERROR_CODE , false));
											}else {
												cache.setPListInfo(pListInfo);
												postResult(new Result<PListInfo>(pListInfo, "", true));
											}
										}
									}
								}
							}

						});
						fd.setDownloadListener(new DownloadListener() {

							@Override
							public void onUpdate(FileDownloader instance) {

							}

						});
						// The download starts only after the file list arrives, so the two
						// requests run one after the other on taskRunner.
						fd.execute(taskRunner);
					} else {
						postResult(new Result<PListInfo>(null, "Error in connection. Please try again later.", false));
					}
				}else {
					postResult(new Result<PListInfo>(null, "Error in connection. Please try again later.", false));
				}

			}

		});

		apiCall.execute(taskRunner);

	}
	
	
	/**
	 * Returns null when parsing throws IOException or SAXException, or when the handler yields no
	 * plist; PListLoader turns null into the error-code message.
	 */
	private PListInfo parsePList(String xmlString) {
		com.longevitysoft.android.xml.plist.PListXMLParser plistParser = new com.longevitysoft.android.xml.plist.PListXMLParser();
		plistParser.initParser();
		com.longevitysoft.android.xml.plist.PListXMLHandler plistDefaultHandler = new com.longevitysoft.android.xml.plist.PListXMLHandler();
		plistParser.setHandler(plistDefaultHandler);
		boolean error = false;
        try {
			plistParser.parse(xmlString);
		} catch (IOException e) {
			e.printStackTrace();
			error = true;
		} catch (SAXException e) {
			e.printStackTrace();
			error = true;
		}
        PListInfo info = null;
        if(!error) {
            com.longevitysoft.android.xml.plist.domain.PList pListObject = plistDefaultHandler.getPlist();
            if( null != pListObject) {
            	// The root element is cast to Dict, so the plist's top level must be a dictionary.
            	com.longevitysoft.android.xml.plist.domain.Dict plistDict = (com.longevitysoft.android.xml.plist.domain.Dict)pListObject.getRootElement();
            	info = new PListInfo(plistDict);
            }
        }
        return info;
	}

}
