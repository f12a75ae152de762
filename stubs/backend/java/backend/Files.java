/*
 * Stands in for the content download services (download URLs on user.example / audio-user.example and
 * the files on cdn.example): the URLs are given only for items in the signed-in user's library or free
 * ones, and the files are made from the item's data: one small PDF per page, a small EPUB, and for each
 * audio chapter a short WAV tone encrypted with AES/ECB/NoPadding (as DecryptDataSource reads it) under
 * the 16-character key "k1", whose UTF-8 bytes are the AES key.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import backend.BackendServer.Call;
import backend.BackendServer.Failure;

@SuppressWarnings("unchecked")
class Files {

    private static final String FILES = "https://cdn.example/files/";

    private final Shop shop;
    private final Accounts accounts;

    Files(Shop shop, Accounts accounts) {
        this.shop = shop;
        this.accounts = accounts;
    }

    /** The item of the path, when the signed-in user owns it or it is free. */
    private Map<String, Object> owned(Call c, String key) throws Failure {
        Map<String, Object> item = shop.item(key);
        if (item == null)
            for (Map<String, Object> i : (List<Map<String, Object>>) shop.data.get("items"))
                if (key.equals(String.valueOf(i.get("audioId"))))
                    item = i;
        if (item == null)
            throw new Failure(404, "ItemNotFound", "No such item");
        if (!shop.isFree(item) && !((List<Object>) accounts.user(c, null).get("library")).contains(item.get("code")))
            throw new Failure(403, "NotPurchased", "This item is not in your library");
        return item;
    }

    /** {user}app/{app}/{book|magazineissue}/{id}/download/pdf: {"data": {metadataUrl, pages, viewerConfig, info}}. */
    Object pdfPages(Call c) throws Failure {
        Map<String, Object> item = owned(c, c.group(1));
        List<Object> pages = new ArrayList<Object>();
        int count = item.get("pages") == null ? 1 : ((Number) item.get("pages")).intValue();
        for (int n = 1; n <= count; n++)
            pages.add(Shop.one("primaryUrl", FILES + item.get("code") + "/page_" + n + ".pdf"));
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("memberType", "member");
        info.put("permissionLevel", 1);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("metadataUrl", "");
        data.put("pages", pages);
        data.put("viewerConfig", Shop.one("enabled", true));
        data.put("info", info);
        return Shop.one("data", data);
    }

    /** {user}app/{app}/{book|magazineissue}/{id}/download/epub: {"data": {fileUrl, pp, ps}}. */
    Object epubUrl(Call c) throws Failure {
        Map<String, Object> item = owned(c, c.group(1));
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("fileUrl", FILES + item.get("code") + ".epub");
        data.put("pp", "");
        data.put("ps", "");
        return Shop.one("data", data);
    }

    /** Audio chapter files: {"data": {"items": [{no, fileUrl, k1, contentRevision}]}}. */
    Object audioFiles(Call c) throws Failure {
        Map<String, Object> item = owned(c, c.group(1));
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> chapter : (List<Map<String, Object>>) item.get("chapters")) {
            Map<String, Object> f = new LinkedHashMap<String, Object>();
            f.put("no", chapter.get("no"));
            f.put("fileUrl", FILES + item.get("code") + "/chapter_" + chapter.get("no") + ".aes");
            f.put("k1", key((String) item.get("code")));
            f.put("contentRevision", 1);
            list.add(f);
        }
        return Shop.one("data", Shop.one("items", list));
    }

    /** Audio chapter list: {"data": {"items": [{no, title, duration}]}}. */
    Object audioChapters(Call c) throws Failure {
        Map<String, Object> item = owned(c, c.group(1));
        return Shop.one("data", Shop.one("items", item.get("chapters")));
    }

    /** cdn.example/files/{code}/page_{n}.pdf, /files/{code}.epub, /files/{code}/chapter_{n}.aes */
    Object file(Call c) throws Exception {
        String code = c.group(1);
        String name = c.group(2);
        Map<String, Object> item = shop.item(code);
        if (item == null)
            throw new Failure(404, "FileNotFound", "No such file");
        if (name.startsWith("page_")) {
            c.contentType = "application/pdf";
            return pdf((String) item.get("title"), Integer.parseInt(name.replaceAll("\\D", "")));
        }
        if ("epub".equals(name)) {
            c.contentType = "application/epub+zip";
            return epub(item);
        }
        if ("sample.wav".equals(name)) {
            c.contentType = "audio/wav";
            return wav(0);
        }
        c.contentType = "application/octet-stream";
        return encrypt(wav(Integer.parseInt(name.replaceAll("\\D", ""))), key(code));
    }

    static byte[] pdf(String title, int page) throws IOException {
        String text = "BT /F1 16 Tf 24 340 Td (" + pdfText(title) + ") Tj 0 -30 Td (Page " + page + ") Tj ET";
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 400] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
        };
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<Integer>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(out.length());
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets)
            out.append(String.format(Locale.ROOT, "%010d 00000 n \n", offset));
        out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes("ISO-8859-1");
    }

    private static String pdfText(String s) {
        return s.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }

    static byte[] epub(Map<String, Object> item) throws IOException {
        String title = xml((String) item.get("title"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        byte[] mimetype = "application/epub+zip".getBytes("US-ASCII");
        ZipEntry first = new ZipEntry("mimetype");
        first.setMethod(ZipEntry.STORED);
        first.setSize(mimetype.length);
        CRC32 crc = new CRC32();
        crc.update(mimetype);
        first.setCrc(crc.getValue());
        zip.putNextEntry(first);
        zip.write(mimetype);
        zip.closeEntry();
        put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?>\n<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
        put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"id\">"
                + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"id\">" + item.get("code") + "</dc:identifier>"
                + "<dc:title>" + title + "</dc:title><dc:language>en</dc:language><meta property=\"dcterms:modified\">2026-01-01T00:00:00Z</meta></metadata>"
                + "<manifest><item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>"
                + "<item id=\"c1\" href=\"chapter1.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                + "<spine><itemref idref=\"c1\"/></spine></package>");
        put(zip, "OEBPS/nav.xhtml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\">"
                + "<head><title>" + title + "</title></head><body><nav epub:type=\"toc\"><ol><li><a href=\"chapter1.xhtml\">" + title + "</a></li></ol></nav></body></html>");
        put(zip, "OEBPS/chapter1.xhtml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + title
                + "</title></head><body><h1>" + title + "</h1><p>" + xml((String) item.get("description")) + "</p></body></html>");
        zip.close();
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes("UTF-8"));
        zip.closeEntry();
    }

    private static String xml(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Half a second of a tone (8 kHz, 8 bit, mono), its pitch rising with the chapter number. */
    static byte[] wav(int chapter) throws IOException {
        int rate = 8000;
        byte[] samples = new byte[rate / 2];
        for (int i = 0; i < samples.length; i++)
            samples[i] = (byte) (128 + 60 * Math.sin(2 * Math.PI * (330 + 110 * chapter) * i / rate));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("RIFF".getBytes("US-ASCII"));
        le(out, 36 + samples.length, 4);
        out.write("WAVEfmt ".getBytes("US-ASCII"));
        le(out, 16, 4);
        le(out, 1, 2);
        le(out, 1, 2);
        le(out, rate, 4);
        le(out, rate, 4);
        le(out, 1, 2);
        le(out, 8, 2);
        out.write("data".getBytes("US-ASCII"));
        le(out, samples.length, 4);
        out.write(samples);
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++)
            out.write((value >> (8 * i)) & 0xff);
    }

    /** The data zero-padded to whole AES blocks and encrypted with AES/ECB/NoPadding. */
    static byte[] encrypt(byte[] data, String key) throws Exception {
        byte[] padded = new byte[(data.length + 15) / 16 * 16];
        System.arraycopy(data, 0, padded, 0, data.length);
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
        return cipher.doFinal(padded);
    }

    /** The 16-character key of an item's audio files, taken from its code. */
    static String key(String code) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(code.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < 8; i++)
                hex.append(String.format(Locale.ROOT, "%02x", digest[i]));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
