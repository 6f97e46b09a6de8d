/*
 * Carries one news entry as a BaseModel subclass, with every field marked by Gson's @Expose. A
 * Gson instance built with excludeFieldsWithoutExposeAnnotation reads and writes all twelve
 * fields; otherwise the annotation has no effect. Text values stay raw strings, and the accessors
 * only store and return them without checks or copies.
 */
package com.lantenix.lexiang.model;

import com.google.gson.annotations.Expose;
import com.lantenix.lexiang.commonlib.model.BaseModel;

import java.util.List;

public class NewsListModel extends BaseModel
{

    @Expose
    private String   newsId;

    @Expose
    private String   newsTitle;

    @Expose
    private String   newsSource;

    @Expose
    private String   newsDate;

    @Expose
    private String   newsMedia;

    /**
     * A count kept as text, so it must be parsed before arithmetic or numeric sorting. String
     * order puts "100" before "20".
     */
    @Expose
    private String   readNum;

    @Expose
    private String   newsShortdesc;

    @Expose
    private String   newsTag;

    @Expose
    private String   newsType;

    @Expose
    private String   sourceLink;

    @Expose
    private String   newsContent;

    /**
     * Null unless set or filled from data, so check it before iterating or reading its size.
     */
    @Expose
    private List<String>   newsPic;

    public String getNewsContent()
    {
        return newsContent;
    }

    public String getNewsDate()
    {
        return newsDate;
    }

    public String getNewsId()
    {
        return newsId;
    }

    public String getNewsMedia()
    {
        return newsMedia;
    }

    /**
     * Returns the held list itself, so changes made by a caller alter this model as well.
     */
    public List<String> getNewsPic()
    {
        return newsPic;
    }

    public String getNewsShortdesc()
    {
        return newsShortdesc;
    }

    public String getNewsSource()
    {
        return newsSource;
    }

    public String getNewsTag()
    {
        return newsTag;
    }

    public String getNewsTitle()
    {
        return newsTitle;
    }

    public String getNewsType()
    {
        return newsType;
    }

    public String getReadNum()
    {
        return readNum;
    }

    public String getSourceLink()
    {
        return sourceLink;
    }

    public void setNewsContent(String newsContent)
    {
        this.newsContent = newsContent;
    }

    public void setNewsDate(String newsDate)
    {
        this.newsDate = newsDate;
    }

    public void setNewsId(String newsId)
    {
        this.newsId = newsId;
    }

    public void setNewsMedia(String newsMedia)
    {
        this.newsMedia = newsMedia;
    }

    /**
     * Stores the given list reference without copying it, so the caller and this model share one
     * list.
     */
    public void setNewsPic(List<String> newsPic)
    {
        this.newsPic = newsPic;
    }

    public void setNewsShortdesc(String newsShortdesc)
    {
        this.newsShortdesc = newsShortdesc;
    }

    public void setNewsSource(String newsSource)
    {
        this.newsSource = newsSource;
    }

    public void setNewsTag(String newsTag)
    {
        this.newsTag = newsTag;
    }

    public void setNewsTitle(String newsTitle)
    {
        this.newsTitle = newsTitle;
    }

    public void setNewsType(String newsType)
    {
        this.newsType = newsType;
    }

    public void setReadNum(String readNum)
    {
        this.readNum = readNum;
    }

    public void setSourceLink(String sourceLink)
    {
        this.sourceLink = sourceLink;
    }

}
