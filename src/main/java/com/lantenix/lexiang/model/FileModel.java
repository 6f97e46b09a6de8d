/*
 * Describes one file by name and path, with charset defaulting to utf-8 and mimeType defaulting to
 * image/jpeg.
 */
package com.lantenix.lexiang.model;

public class FileModel
{
    private String  charset  = "utf-8";
    private String  filename;
    private String  filepath;
    /**
     * Stays image/jpeg unless setmimeType is called, so a file of any other type must set it
     * explicitly.
     */
    private String  mimeType = "image/jpeg";

    public String getcharset() { return charset; }

    public String getfilename() { return filename; }

    public String getfilepath() { return filepath; }

    public String getmimeType() { return mimeType; }

    public void setcharset(String charset) { this.charset = charset; }

    public void setfilename(String filename) { this.filename = filename; }

    public void setfilepath(String filepath) { this.filepath = filepath; }

    public void setmimeType(String mimeType) { this.mimeType = mimeType; }

}
