/*
 * Runs three test classes from the testclasses package one after another through JUnit's text
 * TestRunner, printing each resolved class before its run.
 */
package org.miridor.is.backend.kissy;

import junit.framework.TestResult;
import junit.textui.TestRunner;

public class KissyUnitTestRunner extends TestRunner{
	@Override
	protected TestResult start(String args[]) throws Exception{
		return super.start(args);
	}

	public static void main(String arg[]){		
		String testklassen[] = {"AntipatternTester", "QueryGeneratorTest", "RenderingInterfaceTest"};

		for (String s: testklassen){
			try{
				// Class.forName throws if the class cannot be loaded, which skips that run; the
				// catch below lets the remaining classes still run.
				System.out.println(Class.forName("org.miridor.is.backend.kissy.testclasses." + s));
				// The JUnit text runner reads "-c" as the flag naming the test class to run.
				String argumente[] = {"-c","org.miridor.is.backend.kissy.testclasses." + s};
				KissyUnitTestRunner aTestRunner = new KissyUnitTestRunner();
				aTestRunner.start(argumente);
			}catch (Exception e){
				e.printStackTrace();   
			}	    	 
		} 
	}	
}
