/*
 * A scheduled task that reports a count of active users and a license code to a remote usage
 * service. execute either builds the request body from two BOS service calls, yesterday's online
 * user count and a list of license codes, or, when the "testLicense" parameter is given,
 * serializes that value as the body instead. It then posts a password-authentication request,
 * built from credentials decrypted out of the kit configuration, to the token endpoint. The
 * returned value is sent as the X-Auth-Token header on the usage post. Failures in the service
 * calls, token building and HTTP calls are logged and end the run without throwing.
 */
package kd.bd.gbs.core.kit.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bd.gbs.core.kit.util.HttpUtil;
import kd.bd.gbs.core.kit.util.KitConfigSingleton;
import kd.bos.context.RequestContext;
import kd.bos.crypto.impl.SM4GCMEncryptor;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDException;
import kd.bos.ksql.util.StringUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.service.DispatchServiceHelper;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.schedule.executor.AbstractTask;

/**
* @Description: 用户活跃度数据上报函数
*/
public class SoftwareUsageTask extends AbstractTask{
	
    private static final Log logger = LogFactory.getLog(SoftwareUsageTask.class);
    
    private static final String TOKENURL = "https://iam.cn-north-4.myhuaweicloud.com/v3/auth/tokens";
    
    private static final String USAGEURL = "https://mkt.myhuaweicloud.com/api/mkp-openapi-public/global/v2/license/software-usage-info";
    
    /**
     * Header name under which the token from the first request is sent with the usage report.
     */
    private static final String TOKENPARAM = "X-Auth-Token";
      
    /**
    * @Description: 上报活跃数函数
    * @param requestContext
    * @param paramMap
    * @throws KDException
    */
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> paramMap) throws KDException{
    	//testLicense属性有值时直接作为上报参数
    	Object testLicense = paramMap.get("testLicense");
    	String softwareUsageParam = "";
    	
    	// When testLicense is absent from paramMap, the body is built from live data.
    	if (StringUtils.isBlank(testLicense)) {
    		int act_num = 0;
    		
        	try {
        		// Casting the result to int unboxes it, so a null result or a non-Integer result
        		// throws. That exception is caught here and ends the run.
        		act_num = (int)DispatchServiceHelper.invokeBOSService("ILoginUserService", "getYdayOnlineUserNum", new Object[]{});
			} catch (Exception e) {
				logger.error("Kit not found getYdayOnlineUserNum"+e.getMessage(),e);
				return;
			}
        	logger.info("Kit act_num:{}",act_num);
        	
        	List<String> licenseList = new ArrayList<>(8);
        	
        	try {
        		licenseList =(List<String>)DispatchServiceHelper.invokeBOSService("ILicenseService", "getHuaWeiCodes", new Object[]{});
			} catch (Exception e) {
				logger.error("Kit not found getHuaWeiCodes"+e.getMessage(),e);
				return;
			}
        	logger.info("Kit licenselist:{}",licenseList);
        	
        	// An empty or null list ends the run with only the info log above.
        	if(CollectionUtils.isEmpty(licenseList)) {
				return;
			}
        	//组装参数
        	softwareUsageParam = buildSoftwareUsageParam(act_num,licenseList);
		}else {
			//手工输入license的情况
			softwareUsageParam = JSON.toJSONString(testLicense);
		}
    	
    	
    	logger.info("Kit requestBody:{}",softwareUsageParam);
    	
    	//获取token
    	String tokenParam ="";
	   	try {
	   		tokenParam = buildTokenParam();
		} catch (Exception e1) {
			logger.error("Kit buildTokenParam error"+e1.getMessage(),e1);
			return;
		}

    	try {
        // The response string is used unchanged as the token header value; an empty response skips
        // the report.
        String tokenVal =HttpUtil.httpsRequestPost(TOKENURL,null,tokenParam,true);
        
    	   if(!StringUtil.isEmpty(tokenVal)) {
    		   //上报活跃数
        	   Map<String, String> usageTokenHeader = new HashMap<>(2);
        	   usageTokenHeader.put(TOKENPARAM, tokenVal);
        	   // The usage response is not read, so only exceptions are reported.
        	   HttpUtil.httpsRequestPost(USAGEURL, usageTokenHeader, softwareUsageParam,false);
    	   }else {
    		   logger.info("Kit token is null");
    	   }
    	}catch(Exception e) {
    		logger.error("Kit httpsRequestPost error"+e.getMessage(),e);
    	}
    	
    }
    
    /**
    * @Description: 组装软著使用数据参数（活跃数和激活码） 
    * @param act_num
    * @param licenseList
    * @return  
    */
    private String buildSoftwareUsageParam(int act_num,List<String> licenseList) {
        // The body has the shape
        // {"usage_info":[{"license":code,"software_usage_Info":[{"active_num":n}]}]}. Only the
        // first code is sent: act_num 12 with codes ["A","B"] yields license "A" with active_num
        // 12, and "B" is dropped.
        JSONObject paramdata = new JSONObject();
        JSONArray usage_info = new JSONArray();
        JSONArray software_usage_Info = new JSONArray();
        
        JSONObject active_num = new JSONObject();
        active_num.put("active_num",act_num);
        software_usage_Info.add(active_num);
        
        JSONObject license = new JSONObject();
        
        license.put("license",licenseList.get(0));
        license.put("software_usage_Info",software_usage_Info);
        
        usage_info.add(license);
        paramdata.put("usage_info",usage_info);
        return paramdata.toJSONString();
    }
    
    /**
     * Credentials are cached on this instance after the first successful decryption; while either
     * field is empty, buildTokenParam decrypts them again.
     */
    private String NAME = "";
    private String P_WORD = "";
    /**
    * @Description: 构造token参数 
    * @return
    * @throws Exception  
    */
    private String buildTokenParam() throws Exception {
    	//获取到用户名和密码
    	if(StringUtil.isEmpty(NAME)||StringUtil.isEmpty(P_WORD)) {
    		// The decryption key is this fixed prefix joined with the configured xhsecret and then
    		// Base64-decoded. A missing xhsecret or kitsecret throws before any decryption.
    		String xhsecretStart = "VGtWTk1VMUZXbEp";
        	KitConfigSingleton kitConfig =KitConfigSingleton.getInstance();
        	String xhsecretEnd = kitConfig.getXhsecret();
        	String encString = kitConfig.getKitsecret(); 
        	
        	if(StringUtil.isEmpty(xhsecretEnd)) {
        		throw new Exception("Kit xhsecretEnd is null!");
        	}
        	String encuuid = xhsecretStart+xhsecretEnd;
        	String decUuidKey = new String(Base64.getDecoder().decode(encuuid.getBytes(StandardCharsets.UTF_8)));
        	
        	if(StringUtil.isEmpty(encString)) {
        		throw new Exception("Kit Kitsecret is null!");
        	}
        	
            SM4GCMEncryptor encryptor = new SM4GCMEncryptor();
            String oriString = encryptor.decrypt(encString, decUuidKey, 128);
            // The decrypted text must be "name,password". For "u,p,x" the name is u and the
            // password is p, and the rest is ignored. "u," splits to one element because split
            // drops trailing empty strings, so it is rejected.
            String[] nameAndPassword = oriString.split(",");
            
            if((nameAndPassword==null)||(nameAndPassword.length<=1)) {
            	throw new Exception("Kit nameAndPassword is error value");
            }
            
            NAME = nameAndPassword[0];
            P_WORD = nameAndPassword[1];
    	}
    	
    	
    	//开始构造请求参数
        JSONObject authObj = new JSONObject();
        JSONObject identity = new JSONObject();
        JSONObject password = new JSONObject();
        JSONObject user = new JSONObject();
        JSONObject domain = new JSONObject();
        JSONObject scope = new JSONObject();
        JSONObject project = new JSONObject();
        
        // The token is scoped to a project with this fixed name.
        project.put("name","cn-north-4");
        
        scope.put("project",project);
        // The same NAME is used as both the user name and the user's domain name.
        domain.put("name",NAME);
        
        user.put("name",NAME);
        user.put("domain",domain);
        user.put("password",P_WORD);
        
        password.put("user",user);
        
       
        JSONArray methods = new JSONArray();
        methods.add("password");
        identity.put("methods",methods);
        identity.put("password",password);
        authObj.put("identity",identity);
        authObj.put("scope",scope);
        
        JSONObject paramdata = new JSONObject();
        paramdata.put("auth",authObj);
        // The result is
        // {"auth":{"identity":{"methods":["password"],"password":{"user":{...}}},"scope":{"project":{...}}}}.
        return paramdata.toJSONString();
    }
}
