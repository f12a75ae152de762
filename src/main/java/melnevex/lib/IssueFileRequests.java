package melnevex.lib;

import android.text.TextUtils;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.config.AppConfig;
import melnevex.lib.data.PageInfo;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.asset.LaneAssetResponse;
import melnevex.lib.ookbeeme.service.request.ContentDownloadService;
import melnevex.lib.ookbeeme.service.request.DownloadInfo;
import melnevex.lib.ookbeeme.service.request.DownloadListResponse;
import melnevex.lib.ookbeeme.service.request.PageInfoResponse;
import melnevex.lib.ookbeeme.service.request.RequestFactory;
import melnevex.lib.ookbeeme.service.request.ViewerInfo;
import melnevex.lib.ui.download.model.DownloadState;

/**
 * Asks the content download services, for the signed-in account, which files make up an issue
 * in a format. The requests run on the calling thread.
 */
public class IssueFileRequests {

    /**
     * The EPUB of the issue is one file, named by the epub download service.
     */
    public static List<DownloadInfo> requestEpubFiles(DownloadState issue) throws Exception {
        ContentType type = ContentType.getContentTypeFromMagazineIssueType(issue.getMagazineIssueType());
        DownloadListResponse response = load(new RequestFactory().getEpubDownload(
                ServiceLocator.getInstance().getSession().getAccount().getAuthor(), issue.getIssueCode(), type));
        if (response == null || response.getData() == null || TextUtils.isEmpty(response.getData().getFileUrl())) {
            throw new IOException("no epub file for " + issue.getIssueCode());
        }
        List<DownloadInfo> files = new ArrayList<>();
        files.add(response.getData());
        return files;
    }

    /**
     * The PDF of the issue is its metadata file, if the service names one, and one file per page,
     * stored as page_1.pdf, page_2.pdf, ...
     */
    public static List<DownloadInfo> requestPdfFiles(DownloadState issue) throws Exception {
        PageInfoResponse response = load(new RequestFactory().getPdfDownload(
                ServiceLocator.getInstance().getSession().getAccount().getAuthor(), issue.getIssueCode(), issue.getMagazineIssueType()));
        if (response == null || response.getData() == null) {
            throw new IOException("no pdf files for " + issue.getIssueCode());
        }
        ViewerInfo viewer = response.getData();
        List<DownloadInfo> files = new ArrayList<>();
        if (!TextUtils.isEmpty(viewer.getMetadataUrl())) {
            DownloadInfo metadata = new DownloadInfo(issue.getIssueCode());
            metadata.setFileUrl(viewer.getMetadataUrl());
            metadata.setFileName("metadata.xml");
            files.add(metadata);
        }
        int pageNumber = 1;
        for (PageInfo page : viewer.getPages()) {
            DownloadInfo file = new DownloadInfo(issue.getIssueCode());
            file.setFileUrl(page.getPrimaryUrl());
            file.setFileName("page_" + pageNumber++ + ".pdf");
            files.add(file);
        }
        return files;
    }

    /**
     * The Greelane (lane) edition of the issue is its asset, stored as "index".
     */
    public static List<DownloadInfo> requestGreelaneFiles(DownloadState issue) throws Exception {
        ContentType type = ContentType.getContentTypeFromMagazineIssueType(issue.getMagazineIssueType());
        LaneAssetResponse response = load(new ContentDownloadService().requestGreelaneIndex(0, AppConfig.appId, issue.getIssueCode(), type));
        if (response == null || response.getData() == null || TextUtils.isEmpty(response.getData().getAssetUrl())) {
            throw new IOException("no lane asset for " + issue.getIssueCode());
        }
        DownloadInfo file = new DownloadInfo(issue.getIssueCode());
        file.setFileUrl(response.getData().getAssetUrl());
        file.setFileName("index");
        List<DownloadInfo> files = new ArrayList<>();
        files.add(file);
        return files;
    }

    /**
     * Runs a service request on the calling thread, with a JSON rest template if the request has
     * none yet.
     */
    public static <T> T load(SpringAndroidSpiceRequest<T> request) throws Exception {
        if (request.getRestTemplate() == null) {
            RestTemplate restTemplate = new RestTemplate();
            restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
            request.setRestTemplate(restTemplate);
        }
        return request.loadDataFromNetwork();
    }

}
