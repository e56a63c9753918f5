package de.dalvivan.gisanox.commandline.validator;

import com.beust.jcommander.IParameterValidator;
import com.beust.jcommander.ParameterException;

/**
 * Validates the debug levels of the logging.
 */
public class DebugValidator implements IParameterValidator {

    /**
     * Ensures the --debug argument must be one of TRACE, DEBUG, INFO, WARN or ERROR
     *
     * @param name The arguments name.
     * @param value The arguments value as string.
     * @throws ParameterException When the arguments validation failed.
     */
    @Override
    public void validate(String name, String value) throws ParameterException {
        // The check is case-sensitive and handles null, so "debug" or a null value is rejected.
        if(!"TRACE".equals(value) && !"DEBUG".equals(value) && !"INFO".equals(value) && !"WARN".equals(value) && !"ERROR".equals(value)) {
             throw new ParameterException("--debug must be one of TRACE, DEBUG, INFO, WARN or ERROR");
        }
    }
}
