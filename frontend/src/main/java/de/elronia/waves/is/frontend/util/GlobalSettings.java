/*
 * Reads frontend settings from WEB-INF/classes/global_settings.properties and falls back to
 * built-in defaults for any key the file lacks. The first lookup loads the file once into a static
 * Properties backed by defaultProperties, and every later call reuses that cache. Each lookup
 * needs a current FacesContext, because the servlet context is resolved before the cache is
 * checked. Typed getters parse the string values, and getServiceParams packs name, version, host
 * and the caller's address into a ClientInfo.
 */
package de.elronia.waves.is.frontend.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

import javax.faces.context.FacesContext;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.miridor.is.api.data.ClientInfo;

/**
 * Global settings of the Frontend
 *
 */
public class GlobalSettings {
	private static Properties properties;
	/**
	 * Used as fallbacks by the loaded Properties, so searchDefaultCount and searchPageOffset must
	 * stay integer strings for their parsing getters.
	 */
	private static Properties defaultProperties() {
		Properties prop = new Properties();
		prop.setProperty("name", "wavesIS");
		prop.setProperty("version", "defVersion");
		prop.setProperty("development", "false");
		//search specific settings
		prop.setProperty("searchRefinementsAsTagCloud", "true");
		prop.setProperty("searchDefaultCount", "10");
		prop.setProperty("searchPageOffset", "4");

		prop.setProperty("searchHiddenRedirect","false");
		return prop;
	}

	private static String get(String key) {
		String path = "WEB-INF/classes/global_settings.properties";
		ServletContext context = (ServletContext) FacesContext.getCurrentInstance().getExternalContext().getContext();
		String fullPath = context.getRealPath(path);
		if (properties == null) {
			properties = new Properties(defaultProperties());
			// If getRealPath returns null or reading throws, the cache keeps only the defaults,
			// and the error is dropped.
			try {
				if (fullPath != null) {
					FileInputStream in = new FileInputStream(fullPath);
					try {
						properties.load(in);
					} finally {
						in.close();
					}
				}
			} catch (IOException e) {
			}
		}
		return properties.getProperty(key);
	}

	public static String getVersion() {
		return get("version");
	}

	public boolean isInDevelopment() {
		// Only the exact lowercase value "true" gives true, so "TRUE" or "yes" count as false.
		return get("development").equals("true");
	}

	public static String getName() {
		return getName(false);
	}

	public static String getName(boolean withVersion) {
		if (withVersion)
			return get("name") +" " +get("version");
		return get("name");
	}

    public static ClientInfo getServiceParams() {
        String hostName;
        try {
            hostName = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException exception) {
            // Falls back to "localhost" when the local host name cannot be resolved.
            hostName = "localhost";
        }
        
		// The remote address comes from the JSF request being served, so this needs an active
		// request.
		HttpServletRequest request = (HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest();
    	return new ClientInfo(
                getName(), getVersion(), hostName, "frontend",request.getRemoteAddr());
    }

	public static boolean isSearchHiddenRedirect() {
		return get("searchHiddenRedirect").equals("true");
	}

	public static boolean isSearchRefinementsAsTagCloud() {
		return get("searchRefinementsAsTagCloud").equals("true");
	}

	public static int getSearchDefaultCount() {
		// Throws NumberFormatException if the file sets a non-integer value.
		return Integer.parseInt(get("searchDefaultCount"));
	}

	public static int getSearchPageOffset() {
		return Integer.parseInt(get("searchPageOffset"));
	}
}
