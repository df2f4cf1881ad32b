// Stand-in for the MobAPI SDK (not available): the weather API object; no members are called.
package com.mob.mobapi.apis;

public class Weather {
}
