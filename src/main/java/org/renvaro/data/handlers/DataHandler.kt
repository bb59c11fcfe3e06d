/*
 * Declares an abstract handler that writes a T through a SectionableDataSetter and rebuilds one by
 * ID from a SectionableDataGetter, carrying an ID handler and SQL properties.
 */
package org.renvaro.data.handlers

import org.renvaro.data.database.dataprovider.IdDataTypeHandler
import org.renvaro.data.database.dataprovider.SQLDataHandlerProperties
import org.renvaro.data.database.dataprovider.SectionableDataGetter
import org.renvaro.data.database.dataprovider.SectionableDataSetter

abstract class DataHandler<ID, T>(
    val idHandler: IdDataTypeHandler<ID>,
    val sqlProperties: SQLDataHandlerProperties
) {
    abstract fun save(setter: SectionableDataSetter, value: T)
    /**
     * Implementations get only the getter and ID here, so they must find the value themselves.
     */
    abstract fun load(getter: SectionableDataGetter, id: ID): T
}
