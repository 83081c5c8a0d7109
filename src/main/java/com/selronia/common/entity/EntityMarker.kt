/*
 * Declares an empty class with no members, state or behaviour.
 */
package com.selronia.common.entity

class EntityMarker
