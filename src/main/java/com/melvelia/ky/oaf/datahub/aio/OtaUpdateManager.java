/*
 * Declares a class with no fields, methods or state.
 */
package com.melvelia.ky.oaf.datahub.aio;

public class OtaUpdateManager {

}
