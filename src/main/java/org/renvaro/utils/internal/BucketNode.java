/*
 * A hash chain node that adds nothing to HashNode.
 */
package org.renvaro.utils.internal;

class BucketNode<K> extends HashNode<K> {
    BucketNode(int hash, K key, HashNode<K> next) {
        super(hash, key, next);
    }
}
