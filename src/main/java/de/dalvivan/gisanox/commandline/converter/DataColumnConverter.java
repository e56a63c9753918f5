package de.dalvivan.gisanox.commandline.converter;

import com.beust.jcommander.ParameterException;
import com.beust.jcommander.converters.BaseConverter;

import de.dalvivan.gisanox.commandline.parameter.DataColumn;

/**
 * Converts the --data-column argument "Data Name=Column Number" into a data column.
 */
public class DataColumnConverter extends BaseConverter<DataColumn> {

    public DataColumnConverter(String optionName) {
        super(optionName);
    }

    /**
     * @param value The arguments value, e.g. "O2=3".
     * @return The column named before the '=', with the index after it.
     * @throws ParameterException When there is no '=' or the index is not a whole number.
     */
    @Override
    public DataColumn convert(String value) {
        int separatorIx = value.indexOf('=');
        try {
            if (separatorIx >= 0) {
                return new DataColumn(value.substring(0, separatorIx), Integer.parseInt(value.substring(separatorIx + 1)));
            }
        } catch (NumberFormatException e) {
            // Reported below with the expected form.
        }
        throw new ParameterException(getOptionName() + " must be in the form \"Data Name=Column Number\", e.g. \"O2=3\", but was \"" + value + "\"");
    }
}
