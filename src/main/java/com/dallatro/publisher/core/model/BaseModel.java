package com.dallatro.publisher.core.model;

import java.io.Serializable;

/**
 * 所有实体类的基类
 */
public class BaseModel implements Serializable {

}
