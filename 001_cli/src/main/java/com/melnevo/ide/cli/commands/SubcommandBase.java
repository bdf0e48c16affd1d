package com.melnevo.ide.cli.commands;

import com.melnevo.ide.cli.findings.options.OutputFormatOptions;
import com.melnevo.ide.cli.notification.services.IStatefulNotificationService;
import com.melnevo.ide.cli.plugin.services.MelnevoCliServices;
import com.melnevo.ide.commons.notification.services.INotificationService;
import com.melnevo.ide.commons.plugin.IPluginService;
import com.melnevo.ide.commons.plugin.IServiceRegistry;
import com.melnevo.ide.commons.plugin.impl.ServiceRegistry;

import java.util.concurrent.Callable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import picocli.CommandLine;

/**
 * Base class for Melnevo IDE commands, this provides support for initializing the service registry and initializing
 * a notification service which makes use of the configuration options.
 */
public abstract class SubcommandBase implements Callable<Integer> {
    /**
     * getClass() names the logger after the concrete subcommand rather than this base class.
     */
    private final Logger logger = LogManager.getLogger(getClass());

    @CommandLine.Mixin
    protected OutputFormatOptions outputFormatOptions;

    @Override
    public Integer call() {
        logger.traceEntry();

        try {
            logger.debug("Executing '{}' subcommand", getCommandLine().getCommandName());

            // A new registry and new services are built on every call.
            var serviceRegistry = createServiceRegistry();
            runWithServices(serviceRegistry);

            // find out if any exceptional state was communicated
            boolean exceptionalStateWasEncountered =
                    serviceRegistry.getService(IStatefulNotificationService.class).isErrorNotified();
            // An error reported through notifications yields SOFTWARE even when runWithServices
            // returned normally.
            var exitCode = exceptionalStateWasEncountered ? CommandLine.ExitCode.SOFTWARE : CommandLine.ExitCode.OK;
            return logger.traceExit(exitCode);
        } catch (RuntimeException e) {
            throw logger.throwing(e);
        } catch (Exception e) {
            // call() declares no checked exceptions, so checked exceptions from runWithServices
            // are wrapped.
            throw logger.throwing(new RuntimeException(e));
        }
    }

    private IServiceRegistry createServiceRegistry() {
        var registry = new ServiceRegistry();
        var notificationService =
                MelnevoCliServices.createNotificationService(getCommandLine(), outputFormatOptions);
        // The notification service is built and registered before createServices runs, because the
        // subcommand's services receive it as an argument.
        registry.registerService(notificationService);

        var services = createServices(notificationService);
        for (var service : services) {
            // A second notification service is rejected. The exit code depends on the one
            // registered above, which is configured from the command line and output format
            // options.
            if (service instanceof INotificationService) {
                throw new IllegalStateException("INotificationService must not be created by subcommand.");
            }

            registry.registerService(service);
        }

        return registry;
    }

    /**
     * Returns the command line of this sub-command.
     */
    protected abstract CommandLine getCommandLine();

    /**
     * Creates and initializes any services that should be available to the given process. Note, however, that the
     * notification service is provided by this base class.
     */
    protected abstract Iterable<IPluginService> createServices(INotificationService notificationService);

    /**
     * Called after services were created and initialized, runs the actual sub-command.
     */
    protected abstract void runWithServices(IServiceRegistry serviceRegistry) throws Exception;
}
