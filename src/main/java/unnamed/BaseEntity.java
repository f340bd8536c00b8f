package unnamed;

import com.dravofen.framework.domain.identity.Identity;

/**
 * 实体基类
 */
public abstract class BaseEntity extends Identity {

}
