package unnamed;

import com.dravofen.base.domain.Dictionary;

/**
 * 字典项（代理费结算方式等）
 */
public class AgentFeeMode extends Dictionary {

}
