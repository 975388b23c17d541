package org.miridor.is.api.osgi;

/** The service that keeps metadata of crawled documents. */
public interface MetadataService {
}
