/*
 * Lists the five kinds a NamespaceRef can use for its namespace.
 */
package io.pelnoria.swiff.data.remoteplay

enum class NamespaceKind { CATALOG, HASH, PORTAL, PROJECT, URL }
