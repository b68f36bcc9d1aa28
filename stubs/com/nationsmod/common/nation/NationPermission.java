// Stand-in for the Nations mod's nation permissions.
package com.nationsmod.common.nation;

public enum NationPermission { CLAIM }
