/*
 * Turns report design files into rendered output through one shared BIRT engine. getInstance
 * creates the single instance and the engine. getReportRunner resolves a design to its cached
 * digest info, opens the design at most once per info and stores the runnable on it. makeReport
 * then runs and renders that runnable to a file with named parameters.
 */
package kr.co.dralato.common.birt;

import java.util.Hashtable;

import javax.servlet.ServletContext;

import org.eclipse.birt.report.engine.api.EngineConfig;
import org.eclipse.birt.report.engine.api.EngineException;
import org.eclipse.birt.report.engine.api.IRenderOption;
import org.eclipse.birt.report.engine.api.IReportRunnable;
import org.eclipse.birt.report.engine.api.IRunAndRenderTask;
import org.eclipse.birt.report.engine.api.RenderOption;
import org.eclipse.birt.report.engine.api.ReportEngine;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BirtReportMaker {
	private static final Logger LOGGER = LoggerFactory.getLogger(BirtReportMaker.class);
	private static BirtReportMaker 	instance;
	private static ReportEngine		engine;
	/**
	 * One lock per design info. Keys match by identity because the info class does not override
	 * equals(Object) or hashCode; this works since the digest cache hands out one instance per
	 * path.
	 */
	private Hashtable<BirtDesignFileInfo, Object> lockHash = new Hashtable<BirtDesignFileInfo, Object>();
	
	private BirtReportMaker() {
		engine = new ReportEngine(new EngineConfig());
	}
	
	public static synchronized BirtReportMaker getInstance() {
		if( instance == null )
			instance = new BirtReportMaker();
		
		return instance;
	}
	
	public IReportRunnable getReportRunner( ServletContext context, String design ) {
		return getReportRunner( BirtDesignFileInfo.makeFileDigestInfo(context, design) );
	}
	
	public IReportRunnable getReportRunner( String filePath ) {
		return getReportRunner( BirtDesignFileInfo.makeFileDigestInfo(filePath) );
	}
	
	public IReportRunnable getReportRunner( BirtDesignFileInfo dInfo ) {
		// design file not found
		if( dInfo == null ) {
			return null;
		}
		
		if( dInfo.getRunner() != null ) {
			return dInfo.getRunner();
		}
		
		Object lock = lockHash.get(dInfo);
		if( lock == null ) {
			synchronized (lockHash) {
				lock = lockHash.get(dInfo);
				if( lock == null ) {
					lock = new Object();
					lockHash.put(dInfo, lock);
				}
			}
		}
		
		IReportRunnable runner = null;
		// Locking per design lets different designs open in parallel, while a second caller for
		// the same design waits and then takes the runner stored by the first.
		synchronized (lock) {
			if( dInfo.getRunner() != null )
				return dInfo.getRunner();
			
			try {
				runner = engine.openReportDesign(dInfo.getFilePath());
				dInfo.setRunner(runner);
			}
			catch (EngineException e) {
				LOGGER.error("", e);
				return null;
			}
		}
		
		return runner;
	}
	
	/**
	 * 리포트 생성
	 */
	public boolean makeReport( IReportRunnable runner, String format, String outPath, Object[][] params ) {
		IRunAndRenderTask task = null;
		
		try {
			synchronized ( runner ) {
				task = engine.createRunAndRenderTask(runner);
			}
			
			IRenderOption opt = new RenderOption();
			
			opt.setOutputFileName(outPath);
			opt.setOutputFormat(format);
			
			task.setRenderOption(opt);
			
			if( params != null ) {
				// Each row is a name and value pair, and its first element must be a String.
				for( Object[] param : params ) {
					task.setParameterValue((String)param[0], param[1]);
				}
			}
			
			task.run();
		}
		catch (EngineException e) {
			LOGGER.error("", e);
			// Engine failures are logged and reported as false instead of being thrown.
			return false;
		}
		finally {
			task.close();
		}
		
		return true;
	}
}
