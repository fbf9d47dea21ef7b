package com.galsaza.utils.mcu.loogwood;

/**
 * MCU information sent to the menu observers by MenuModel.notifyMcuInfo (event
 * TYPE_LOOGWOOD_MCU). Nothing in the project fills or reads fields of it.
 */
public class McuInfo {
}
