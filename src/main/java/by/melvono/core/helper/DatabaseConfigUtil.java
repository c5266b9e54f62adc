/*
 * Command-line entry point that makes ORMLite write its table configuration to a file named
 * ormlite_config.txt.
 */
package by.melvono.core.helper;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import java.io.IOException;
import java.sql.SQLException;

public class DatabaseConfigUtil extends OrmLiteConfigUtil {

    public static void main(String[] args) throws IOException, SQLException {
        OrmLiteConfigUtil.writeConfigFile("ormlite_config.txt");
    }

}
