/*
 * Builds an ORMLite field config in one call from a property name, a column name and a type. When
 * isGeneratedId is set it takes precedence and isId is ignored.
 */
package by.melvono.core.cache.dao

import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseFieldConfig

class SimpleDatabaseFieldConfig(
        fieldName: String, columnName: String, dataType: DataType, isId: Boolean = false, isGeneratedId: Boolean = false) : DatabaseFieldConfig(fieldName) {
    init {
        setColumnName(columnName)
        setDataType(dataType)
        if (isGeneratedId) {
            setGeneratedId(isGeneratedId)
        } else {
            setId(isId)
        }
    }
}
