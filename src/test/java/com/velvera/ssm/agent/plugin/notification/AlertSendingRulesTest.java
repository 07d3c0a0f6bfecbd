/*
 * Checks how EventLogJobListener chooses the trap for a health item from its sensor type, switch
 * function, source and state, and which specific type that trap carries. A helper fills an
 * ItemBean, asks the listener for the trap name pair, and resolves that pair to a trap. Each case
 * then becomes one string to compare. Two further cases cover a name pair with no trap of its own
 * and the RAID pair built from an exit code.
 */
package com.velvera.ssm.agent.plugin.notification;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.velvera.ssm.common.Pair;
import com.velvera.ssm.dao.health.vo.ItemBean;
import com.velvera.ssm.plugin.ExitCodeEnum;

import org.junit.jupiter.api.Test;

/**
 * Which trap (and so which syslog event id) a state change is sent as.
 */
class AlertSendingRulesTest {
    private final EventLogJobListener mListener = new EventLogJobListener();

    /**
     * Joins both halves of the name pair, then "=" and the resolved specific type, so type 1,
     * NONE, source 0 and state 1 must read trapFanWarning=1102.
     */
    private String trap(int aType, ItemBean.SwitchTypeEnum aFunc, int aSource, int aState) {
        ItemBean item = new ItemBean();
        item.setSensorType(aType);
        item.setSwitchFunc(aFunc);
        item.setSource(aSource);
        item.setState(aState);
        Pair<String, String> pair = mListener.getTrapTypeNamePair(item);
        return pair.getFirst() + pair.getSecond() + "=" + mListener.getSsmTrap(pair).getSpecificType();
    }

    @Test
    void trapBySensorTypeSwitchFunctionAndState() {
        assertEquals("trapFanWarning=1102", trap(1, ItemBean.SwitchTypeEnum.NONE, 0, 1));
        assertEquals("trapTemperatureCritical=1203", trap(3, ItemBean.SwitchTypeEnum.NONE, 0, 3));
        assertEquals("trapVoltageNormal=1301", trap(2, ItemBean.SwitchTypeEnum.NONE, 0, 0));
        assertEquals("trapChassisIntrusion=2101", trap(4, ItemBean.SwitchTypeEnum.CHASSIS_INTRU, 0, 2));
        assertEquals("trapChassisIntrusionCleared=2103", trap(4, ItemBean.SwitchTypeEnum.CHASSIS_INTRU, 0, 0));
        // For type 4 with POWER, the source picks the trap: source 2 gives the Bbp status trap and
        // source 1 the power supply trap.
        assertEquals("trapBbpStatusCritical=1403", trap(4, ItemBean.SwitchTypeEnum.POWER, 2, 2));
        assertEquals("trapPowerSupplyCritical=1603", trap(4, ItemBean.SwitchTypeEnum.POWER, 1, 2));
        // A switch function with no trap of its own, here WATCHDOG, is sent as the generic trap.
        assertEquals("trapGenericCritical=1003", trap(4, ItemBean.SwitchTypeEnum.WATCHDOG, 0, 2));
    }

    @Test
    void unknownTrapFallsBackToGenericAndRaidUsesAdapterStatus() {
        // An unknown name falls back to the generic trap of the same severity, so "Critical" gives
        // 1003, as trapGenericCritical does.
        assertEquals("1003", mListener.getSsmTrap(new Pair<>("trapNoSuch", "Critical")).getSpecificType());
        assertEquals("2002", mListener.getSsmTrap(mListener.getRAIDTrapTypeNamePair(ExitCodeEnum.WARNING)).getSpecificType());
    }
}
