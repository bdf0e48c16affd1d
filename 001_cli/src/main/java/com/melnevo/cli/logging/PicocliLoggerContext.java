package com.melnevo.cli.logging;

import java.net.URI;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.message.MessageFactory;
import org.apache.logging.log4j.simple.SimpleLogger;
import org.apache.logging.log4j.simple.SimpleLoggerContext;
import org.apache.logging.log4j.spi.ExtendedLogger;
import org.apache.logging.log4j.spi.LoggerContext;
import org.apache.logging.log4j.spi.LoggerContextFactory;

/**
 * Logger context whose loggers write their log lines to standard error. Only warnings and errors are logged, unless
 * debug or trace information was enabled for the logging categories a logger belongs to.
 */
public class PicocliLoggerContext<E extends Enum<E> & ILoggingCategory> extends SimpleLoggerContext {

	/** The level of loggers in no enabled category. */
	private static final Level DEFAULT_LEVEL = Level.WARN;

	/** The name of the special category that stands for all categories. */
	private static final String ALL_CATEGORIES = "ALL";

	/** The type of the logging categories. */
	private final Class<E> categoryType;

	/** The enabled levels by logger-name prefix. */
	private Map<String, Level> prefixLevels = Map.of();

	/**
	 * Constructor.
	 */
	public PicocliLoggerContext(Class<E> categoryType) {
		this.categoryType = categoryType;
	}

	@Override
	public ExtendedLogger getLogger(String name, MessageFactory messageFactory) {
		SimpleLogger logger = (SimpleLogger) super.getLogger(name, messageFactory);
		logger.setLevel(getLevel(name));
		return logger;
	}

	/**
	 * Enables debug resp. trace information for the loggers of the given categories and resets all other loggers to
	 * warnings and errors.
	 */
	public void setLevels(Set<? extends ILoggingCategory> debugCategories,
			Set<? extends ILoggingCategory> traceCategories) {
		Map<String, Level> levels = new HashMap<>();
		for (ILoggingCategory category : expand(debugCategories)) {
			category.getLoggerPrefixes().forEach(prefix -> levels.put(prefix, Level.DEBUG));
		}
		// Trace is put last, as it includes debug information.
		for (ILoggingCategory category : expand(traceCategories)) {
			category.getLoggerPrefixes().forEach(prefix -> levels.put(prefix, Level.TRACE));
		}
		prefixLevels = levels;

		for (ExtendedLogger logger : getLoggerRegistry().getLoggers()) {
			((SimpleLogger) logger).setLevel(getLevel(logger.getName()));
		}
	}

	/** Replaces the category ALL by all categories. */
	private Collection<? extends ILoggingCategory> expand(Set<? extends ILoggingCategory> categories) {
		if (categories.contains(Enum.valueOf(categoryType, ALL_CATEGORIES))) {
			return EnumSet.allOf(categoryType);
		}
		return categories;
	}

	/**
	 * Returns the most verbose level enabled for a prefix of the given logger name. A logger can be in more than one
	 * category, e.g. both CLIENT and OTHER.
	 */
	private Level getLevel(String loggerName) {
		Level level = DEFAULT_LEVEL;
		for (Map.Entry<String, Level> prefixLevel : prefixLevels.entrySet()) {
			if (loggerName.startsWith(prefixLevel.getKey()) && prefixLevel.getValue().isLessSpecificThan(level)) {
				level = prefixLevel.getValue();
			}
		}
		return level;
	}

	/**
	 * Factory for a single {@link PicocliLoggerContext}, to be registered with Log4j by a subclass with a no-argument
	 * constructor.
	 */
	public static class Factory<E extends Enum<E> & ILoggingCategory> implements LoggerContextFactory {

		/** The context returned for every request. */
		private final PicocliLoggerContext<E> context;

		/**
		 * Constructor.
		 */
		public Factory(Class<E> categoryType) {
			context = new PicocliLoggerContext<>(categoryType);
		}

		@Override
		public LoggerContext getContext(String fqcn, ClassLoader loader, Object externalContext,
				boolean currentContext) {
			return context;
		}

		@Override
		public LoggerContext getContext(String fqcn, ClassLoader loader, Object externalContext, boolean currentContext,
				URI configLocation, String name) {
			return context;
		}

		@Override
		public void removeContext(LoggerContext context) {
			// The single context lives as long as the application.
		}
	}
}
