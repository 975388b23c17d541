unit Pets;

interface

uses Animals;

type
  TDog = class(TAnimal)
  protected
    function Sound: string; override;
  public
    constructor Create(const AName: string);
    procedure Fetch;
  end;

  TCat = class(TAnimal)
  protected
    function Sound: string; override;
  end;

const
  Names: array[0..1] of string = ('Rex', 'Tom');

implementation

constructor TDog.Create(const AName: string);
begin
  inherited Create(AName + ' the dog');
end;

function TDog.Sound: string;
begin
  // a dog barks
  Result := 'Woof';
end;

procedure TDog.Fetch;
begin
  Speak;
end;

function TCat.Sound: string;
begin
  if Count > 1 then
    Result := 'Meow'
  else
    Result := 'Purr';
end;

end.
