/*
 * Models an audio item on an SVG board. It keeps a volume, a link, a MIME type and a local file
 * path. resolveLocalPath fills the local path through ElementInfo, and collectSources then needs
 * that path to report the linked file. toSvg writes the item back as an audio tag, built from
 * attributeString plus the type and link fields.
 */
package com.belrazo.binder.element;

import android.view.View;

import com.belrazo.binder.board.ElementInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class AudioElement extends SvgElement
{
    private float volume = 1;
    private String href = null;
    private String type = null;
    private String localPath = null;

    /**
     * Clicks are ignored; the override has an empty body.
     */
    @Override
    void dispatchClick(String href, View view)
    {
    }

    public void setVolume(float volume)
    {
        this.volume = volume;
    }

    public float getVolume()
    {
        return volume;
    }

    public void setHref(String href)
    {
        this.href = href;
    }

    public String getHref()
    {
        return href;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getMimeType()
    {
        return type;
    }

    public String getLocalPath()
    {
        return localPath;
    }

    public void setLocalPath(String localPath)
    {
        this.localPath = localPath;
    }

    @Override
    public ElementType getType()
    {
        return ElementType.svgAudio;
    }

    /**
     * Both lists are cleared first, so any false return leaves them empty. When the local file
     * exists, srcs gets the link and hrefs the local path, one entry each. When the file is
     * missing and canDownload accepts the link, localPath is replaced by getAttribute(href) and
     * the check runs again on the new path.
     */
    @Override
    public boolean collectSources(ArrayList<String> srcs, ArrayList<String> hrefs)
    {
        if (srcs == null || hrefs == null)
        {
            return false;
        }
        srcs.clear();
        hrefs.clear();

        if (localPath == null || href == null)
        {
            return false;
        }
        File file = new File(localPath);
        if (file.exists())
        {
            srcs.add(href);
            hrefs.add(localPath);
            return true;
        } else
        {
            if (canDownload(href))
            {
                localPath = getAttribute(href);
                return collectSources(srcs, hrefs);
            }
        }
        return false;
    }

    /**
     * Asks info to map the link to a local path. A null or empty result counts as failure, though
     * localPath still keeps it.
     */
    @Override
    public boolean resolveLocalPath(ElementInfo info)
    {
        if (href == null)
        {
            return false;
        }
        localPath = info.loadElementUrl(href);
        if (localPath == null || localPath.equalsIgnoreCase(""))
        {
            return false;
        }
        return true;
    }

    /**
     * Removes x, y, type and xlink:href from the element's own attributes map, not from a copy, so
     * they stay gone after this call; toSvg writes type and the link itself. Each remaining pair
     * becomes key="value" plus a trailing space, and the first also gets a leading space, so
     * {volume=0.5} gives ` volume="0.5" `.
     */
    @Override
    public String attributeString()
    {
        if (attributes == null || attributes.size() == 0)
            return "";
        attributes.remove("x");
        attributes.remove("y");
        attributes.remove("type");
        attributes.remove("xlink:href");
        if (attributes.size() == 0)
            return "";

        Boolean firstLoop = true;
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : attributes.entrySet())
        {
            Object key = entry.getKey();
            String value = entry.getValue();
            if (firstLoop)
            {
                firstLoop = false;
                sb.append(String.format(" %s=\"%s\" ", key, value));
            } else
            {
                sb.append(String.format("%s=\"%s\" ", key, value));
            }
        }
        return sb.toString();
    }

    @Override
    public String toSvg()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("<audio ");
        String attrStr = attributeString();
        if (attrStr.length() > 0)
        {
            sb.append(attrStr);
        }

        // The id is added only when one is set and the attributes do not already carry an id key,
        // so it is not written twice.
        if (getId() != null && getId().length() > 0 && !getAttributes().containsKey("id"))
        {
            sb.append(" id=\"");
            sb.append(getId());
            sb.append("\" ");
        }
        sb.append(String.format("type=\"%s\" ", getMimeType()));
        sb.append(String.format("xlink:href=\"%s\" ", getHref() != null ? getHref() : ""));
        sb.append(" />");
        return sb.toString();
    }
}
