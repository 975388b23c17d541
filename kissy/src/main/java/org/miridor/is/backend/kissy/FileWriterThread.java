package org.miridor.is.backend.kissy;

import java.io.FileOutputStream;
import java.util.concurrent.Semaphore;

import org.slf4j.Logger;
import org.miridor.is.backend.crawl.logging.CrawlLogger;

/**
 * A thread for writing an array to a file.
 */
class FileWriterThread extends Thread {

	/**
	 * The logger.
	 */
	private Logger logger = CrawlLogger.getLogger(getClass());
	
	private byte[] bytestowrite;
	private int writesize;
	private FileOutputStream fileWriter;
	private String filepaththread;
	private Semaphore semaphore;
	
	public FileWriterThread(String filepath) throws Exception{
		writesize = 0;
		filepaththread = filepath;
		fileWriter = new FileOutputStream(filepaththread);
		// One permit: setArray takes it before handing over an array, and run gives it back once
		// the write is done.
		semaphore = new Semaphore(1);
	}
	
	public void setArray(byte[] bytes, int size) throws Exception{
		// before adding more data,
		// wait until the previous has been written to disk
		semaphore.acquire();
		bytestowrite = bytes;
		writesize = size;
	}
	
	@Override
	public void run() {
		try {
			// Writes the first writesize bytes of the array from setArray, so setArray must come
			// before start. The stream is closed after this one write.
			fileWriter.write(bytestowrite, 0, writesize);
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
		} finally{
			// now that writing to disk has finished,
			// the next request is possible
			semaphore.release();
			try {
				fileWriter.close();
			} catch (Exception e) {
				logger.error(e.getMessage());
			}
		}
	}
	
}
