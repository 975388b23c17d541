unit Animals;

interface

type
  TAnimal = class
  private
    FName: string;
  protected
    function Sound: string; virtual; abstract;
  public
    constructor Create(const AName: string);
    procedure Speak;
    property Name: string read FName write FName;
  end;

const
  MaxAge = 30;

var
  Count: Integer;

procedure Feed(Animal: TAnimal; Amount: Integer); overload;
procedure Feed(Animal: TAnimal; const Food: string); overload;

implementation

constructor TAnimal.Create(const AName: string);
begin
  FName := AName;
  Count := Count + 1;
end;

procedure TAnimal.Speak;
begin
  WriteLn(Name, ': ', Sound);
end;

procedure Feed(Animal: TAnimal; Amount: Integer);
begin
  Animal.Speak;
end;

procedure Feed(Animal: TAnimal; const Food: string);
begin
  Feed(Animal, Length(Food));
end;

procedure Unused;
begin
end;

end.
