package org.renvaro.constants.namespace

/**
 * An object identified by a [Namespace], such as a registry entry.
 */
interface NamespaceContainer {
    val namespace: Namespace
}
