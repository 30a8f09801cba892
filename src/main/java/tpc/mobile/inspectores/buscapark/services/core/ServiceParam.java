package tpc.mobile.inspectores.buscapark.services.core;

public class ServiceParam  {

}
