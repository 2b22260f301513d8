/*
 * Declares an empty class with no members, constructor parameters or behaviour.
 */
package com.app.farmneed.datatypes

class GrowerQuery
