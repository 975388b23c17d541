package de.elronia.waves.is.frontend.web.support;

import java.util.HashMap;
import java.util.Map;

import org.springframework.core.io.Resource;

/**
 * A managed bean for providing jsf with access to global settings: the view
 * and edit URLs and the XSL sheets.
 */
public class FacesGlobalResources {

    // standard URL for getting a view of a document in jsf
    private String viewURL = "view.jsf?uri=";
    /**
     * Like viewURL, this ends with the uri query key, so callers append the document uri directly.
     */
    private String editXhtmlURL = "edit.jsf?uri=";
    /**
     * Starts empty. setXslSheets replaces the whole map and getXslSheets hands out this same map,
     * so callers' changes show up here.
     */
    private Map<String, Resource> xslSheets = new HashMap<String, Resource>();

    /**
     * @return edit XhtmlURL
     */
    public String getEditXhtmlURL() {
        return editXhtmlURL;
    }

    /**
     * set editXhtmlURL
     *
     * @param editXhtmlURL url to edit an XHTML file
     */
    public void setEditXhtmlURL(String editXhtmlURL) {
        this.editXhtmlURL = editXhtmlURL;
    }

    /**
     * @return view URL
     */
    public String getViewURL() {
        return viewURL;
    }

    /**
     * set viewURL
     *
     * @param viewURL url to view a document
     */
    public void setViewURL(String viewURL) {
        this.viewURL = viewURL;
    }

    /**
     * @return xslSheets
     */
    public Map<String, Resource> getXslSheets() {
        return xslSheets;
    }

    /**
     * @param xslSheets sett xslsheets
     */
    public void setXslSheets(Map<String, Resource> xslSheets) {
        this.xslSheets = xslSheets;
    }

}
